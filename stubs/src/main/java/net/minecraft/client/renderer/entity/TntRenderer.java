package net.minecraft.client.renderer.entity;

/** Stand-in for the game's primed TNT renderer, a mixin target: it fills a render state from the entity, then draws the block from it. */
public class TntRenderer {
}
