package net.minecraft.server.level;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for a level on the server, whose clock the server ticks. As in singleplayer, each change
 * reaches the client's level.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        BlockPos at = new BlockPos(pos.getX(), pos.getY(), pos.getZ());
        blocks.put(at, state);
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.level != null) mc.level.setBlock(at, state);
        return true;
    }

    /** Breaks the block, as an entity does; false where there is only air. */
    public boolean destroyBlock(BlockPos pos, boolean drop, Entity by) {
        return !getBlockState(pos).isAir() && setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
    }

    /** Sets off an explosion, as the game does. */
    public ServerExplosion explode(Entity source, DamageSource damage, ExplosionDamageCalculator calculator, Vec3 at, float radius, boolean fire) {
        ServerExplosion e = new ServerExplosion(this, source, damage, calculator, at, radius, fire);
        e.explode();
        return e;
    }
}
