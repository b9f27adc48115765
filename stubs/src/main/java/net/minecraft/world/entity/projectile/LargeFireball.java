package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Stand-in for a ghast's fireball, as the source of an explosion. */
public class LargeFireball extends Entity {
    public LargeFireball(Vec3 position) {
        super(position);
    }
}
