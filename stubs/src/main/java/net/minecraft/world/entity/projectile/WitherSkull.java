package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Stand-in for a wither's skull, as the source of an explosion. */
public class WitherSkull extends Entity {
    public WitherSkull(Vec3 position) {
        super(position);
    }
}
