package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Stand-in for lit TNT in the world: placed at a spot with its fuse, in a level; each tick it burns and falls. */
public class PrimedTnt extends Entity {
    public double xo, yo, zo;
    public int tickCount;
    private final double x, z;
    private double y, vy;
    private int fuse;
    private final int id;
    private final Level level;

    public PrimedTnt(Level level, int id, double x, double y, double z, int fuse) {
        super(new Vec3(x, y, z));
        this.level = level;
        this.id = id;
        this.x = xo = x;
        this.y = yo = y;
        this.z = zo = z;
        this.fuse = fuse;
    }

    /** One tick: the fuse burns down by one and the TNT falls under gravity until it stands on a solid block. */
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        tickCount++;
        fuse--;
        vy = onGround() ? 0 : vy - 0.04;
        y += vy;
        BlockPos in = BlockPos.containing(x, y, z);
        if (level.getBlockState(in).isSolidRender()) {
            y = in.getY() + 1;
            vy = 0;
        }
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
