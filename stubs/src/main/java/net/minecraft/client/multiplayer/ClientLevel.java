package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for the level the client shows: block states held in a map, air elsewhere, from y -64 up;
 * a game clock that the host ticks; block-break effects, particles and sounds counted, not drawn or played.
 */
public class ClientLevel extends Level {
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private long gameTime;
    private int destroyEffects, particles, sounds;

    public void setBlock(BlockPos pos, BlockState state) {
        blocks.put(new BlockPos(pos.getX(), pos.getY(), pos.getZ()), state);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos);
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }

    public int getMinY() {
        return -64;
    }

    /** Nothing but air above the position. */
    public boolean canSeeSky(BlockPos pos) {
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos p = e.getKey();
            if (p.getX() == pos.getX() && p.getZ() == pos.getZ() && p.getY() > pos.getY() && !e.getValue().isAir()) return false;
        }
        return true;
    }

    public long getGameTime() {
        return gameTime;
    }

    /** One game tick: the clock moves on. */
    public void tick() {
        gameTime++;
    }

    /** The particles of a block breaking at the position. */
    public void addDestroyBlockEffect(BlockPos pos, BlockState state) {
        destroyEffects++;
    }

    /** How many block-break effects were asked for. */
    public int destroyEffects() {
        return destroyEffects;
    }

    /** A particle at the position, moving at the speed. */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double vx, double vy, double vz) {
        particles++;
    }

    /** How many particles were added. */
    public int particles() {
        return particles;
    }

    /** A sound played at the position for this client alone. */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
            boolean distanceDelay) {
        sounds++;
    }

    /** How many sounds were played. */
    public int sounds() {
        return sounds;
    }

    public void disconnect() {
    }
}
