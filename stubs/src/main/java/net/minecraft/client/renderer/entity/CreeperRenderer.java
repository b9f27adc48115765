package net.minecraft.client.renderer.entity;

/** Stand-in for the game's creeper renderer, a mixin target: it scales the creeper as it swells. */
public class CreeperRenderer {
}
