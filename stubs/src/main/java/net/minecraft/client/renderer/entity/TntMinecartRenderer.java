package net.minecraft.client.renderer.entity;

/** Stand-in for the game's TNT minecart renderer, a mixin target: it holds the draw of a TNT block flashing white that the TNT renderer shares. */
public class TntMinecartRenderer {
}
