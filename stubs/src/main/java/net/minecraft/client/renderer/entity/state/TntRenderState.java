package net.minecraft.client.renderer.entity.state;

/** Stand-in for what the TNT renderer keeps of a primed TNT for one frame. */
public class TntRenderState {
}
