package net.minecraft.world.level;

import net.minecraft.world.phys.Vec3;

/** Stand-in for an explosion as the game's server runs it, a mixin target: where it goes off, how big, in which level. */
public class ServerExplosion {
    private final Level level;
    private final Vec3 center;
    private final float radius;

    public ServerExplosion(Level level, Vec3 center, float radius) {
        this.level = level;
        this.center = center;
        this.radius = radius;
    }

    public Level level() {
        return level;
    }

    public Vec3 center() {
        return center;
    }

    public float radius() {
        return radius;
    }
}
