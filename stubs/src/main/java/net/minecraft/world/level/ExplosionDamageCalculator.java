package net.minecraft.world.level;

/**
 * Stand-in for how an explosion weighs what it hits. An explosion with none is given this plain
 * one; a respawn anchor brings its own, a subclass. Only its kind is read.
 */
public class ExplosionDamageCalculator {
}
