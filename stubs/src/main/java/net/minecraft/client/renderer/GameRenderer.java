package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

/** Stand-in for the game's renderer: it owns the main render target that frames are painted into. */
public class GameRenderer {
    private final RenderTarget main;

    public GameRenderer(int width, int height) {
        main = new RenderTarget(width, height);
    }

    public RenderTarget mainRenderTarget() {
        return main;
    }
}
