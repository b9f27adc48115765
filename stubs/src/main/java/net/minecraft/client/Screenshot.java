package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;

/** Stand-in for the game's screenshot helper: a copy of what the render target holds now. */
public final class Screenshot {
    private Screenshot() {}

    public static NativeImage takeScreenshot(RenderTarget target) {
        BufferedImage src = target.image().image();
        BufferedImage copy = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
        copy.getGraphics().drawImage(src, 0, 0, null);
        return new NativeImage(copy);
    }
}
