package net.minecraft.client.renderer.texture;

/** Stand-in for the game's overlay texture: the packed value for "no overlay". */
public final class OverlayTexture {
    private OverlayTexture() {}

    /** No red flash, no white flash: u 0, v 10. */
    public static final int NO_OVERLAY = 10 << 16;
}
