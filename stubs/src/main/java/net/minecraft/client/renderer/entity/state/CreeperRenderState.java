package net.minecraft.client.renderer.entity.state;

/** Stand-in for what the creeper renderer keeps of a creeper for one frame: how far it has swelled, and its age in ticks. */
public class CreeperRenderState {
    public float swelling;
    public float ageInTicks;
}
