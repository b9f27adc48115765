package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Stand-in for a creeper, as the source of an explosion. */
public class Creeper extends Entity {
    public Creeper(Vec3 position) {
        super(position);
    }
}
