package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Stand-in for an end crystal, as the source of an explosion. */
public class EndCrystal extends Entity {
    public EndCrystal(Vec3 position) {
        super(position);
    }
}
