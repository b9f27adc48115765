package net.minecraft.client.multiplayer;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for the level the client shows, from y -64 up, whose clock the host ticks; block-break
 * effects, particles and sounds counted, not drawn or played.
 */
public class ClientLevel extends Level {
    private int destroyEffects, particles, sounds;

    public void setBlock(BlockPos pos, BlockState state) {
        blocks.put(new BlockPos(pos.getX(), pos.getY(), pos.getZ()), state);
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
