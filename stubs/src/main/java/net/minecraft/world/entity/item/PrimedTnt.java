package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** Stand-in for lit TNT in the world: placed at a spot with its fuse, in a level. */
public class PrimedTnt {
    public double xo, yo, zo;
    public int tickCount;
    private final double x, y, z;
    private final int fuse;
    private final int id;
    private final Level level;

    public PrimedTnt(Level level, int id, double x, double y, double z, int fuse) {
        this.level = level;
        this.id = id;
        this.x = xo = x;
        this.y = yo = y;
        this.z = zo = z;
        this.fuse = fuse;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public int getFuse() {
        return fuse;
    }

    /** Standing on a solid block. */
    public boolean onGround() {
        return level.getBlockState(BlockPos.containing(x, y - 0.01, z)).isSolidRender();
    }

    public int getId() {
        return id;
    }

    public Level level() {
        return level;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }
}
