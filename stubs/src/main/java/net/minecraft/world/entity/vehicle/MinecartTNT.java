package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Stand-in for a TNT minecart, as the source of an explosion. */
public class MinecartTNT extends Entity {
    public MinecartTNT(Vec3 position) {
        super(position);
    }
}
