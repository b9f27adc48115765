package net.minecraft.world.phys;

import net.minecraft.core.Vec3i;

/** Stand-in for the game's double vector. */
public class Vec3 {
    public final double x, y, z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Vec3 atCenterOf(Vec3i p) {
        return new Vec3(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceTo(Vec3 v) {
        return Math.sqrt(distanceToSqr(v.x, v.y, v.z));
    }

    public Vec3 normalize() {
        double l = Math.sqrt(x * x + y * y + z * z);
        return l < 1e-4 ? new Vec3(0, 0, 0) : new Vec3(x / l, y / l, z / l);
    }
}
