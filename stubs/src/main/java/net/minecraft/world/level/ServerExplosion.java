package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for an explosion as the game's server runs it, a mixin target: where it goes off, how
 * big, in which level, and what set it off. {@code explode} removes every block whose centre is
 * within the radius, then, if it starts fire, sets fire in about a third of the emptied cells that
 * stand on a solid block.
 */
public class ServerExplosion {
    /**
     * What the mod's mixin does at the head of interactWithBlocks. The stand-in applies no mixins:
     * the host sets this to what the mixin calls.
     */
    public static BiConsumer<ServerExplosion, List<BlockPos>> mixin = (e, blocks) -> {};
    private static final ExplosionDamageCalculator EXPLOSION_DAMAGE_CALCULATOR = new ExplosionDamageCalculator();

    private final ServerLevel level;
    private final Entity source;
    private final DamageSource damageSource;
    private final ExplosionDamageCalculator damageCalculator;
    private final Vec3 center;
    private final float radius;
    private final boolean fire;

    public ServerExplosion(ServerLevel level, Entity source, DamageSource damageSource, ExplosionDamageCalculator damageCalculator,
            Vec3 center, float radius, boolean fire) {
        this.level = level;
        this.source = source;
        this.damageSource = damageSource;
        this.damageCalculator = damageCalculator == null ? EXPLOSION_DAMAGE_CALCULATOR : damageCalculator;
        this.center = center;
        this.radius = radius;
        this.fire = fire;
    }

    public ServerLevel level() {
        return level;
    }

    public Vec3 center() {
        return center;
    }

    public float radius() {
        return radius;
    }

    public Entity getDirectSourceEntity() {
        return source;
    }

    public DamageSource getDamageSource() {
        return damageSource;
    }

    /** The mod's mixin reads the private field itself; the host reads it here. */
    public ExplosionDamageCalculator damageCalculator() {
        return damageCalculator;
    }

    public void explode() {
        List<BlockPos> blocks = new ArrayList<>();
        int r = (int) Math.ceil(radius);
        BlockPos c = BlockPos.containing(center.x, center.y, center.z);
        for (int x = -r; x <= r; x++)
            for (int y = -r; y <= r; y++)
                for (int z = -r; z <= r; z++) {
                    BlockPos p = new BlockPos(c.getX() + x, c.getY() + y, c.getZ() + z);
                    if (!level.getBlockState(p).isAir() && center.distanceTo(Vec3.atCenterOf(p)) <= radius) blocks.add(p);
                }
        interactWithBlocks(blocks);
        if (fire) createFire(blocks);
    }

    private void interactWithBlocks(List<BlockPos> blocks) {
        mixin.accept(this, blocks);
        for (BlockPos p : blocks) level.setBlockAndUpdate(p, Blocks.AIR.defaultBlockState());
    }

    private void createFire(List<BlockPos> blocks) {
        Random r = new Random(BlockPos.containing(center.x, center.y, center.z).asLong());
        for (BlockPos p : blocks)
            if (r.nextInt(3) == 0 && level.getBlockState(p).isAir() && level.getBlockState(p.below()).isSolidRender())
                level.setBlockAndUpdate(p, Blocks.FIRE.defaultBlockState());
    }
}
