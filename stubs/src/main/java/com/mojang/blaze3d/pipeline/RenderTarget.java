package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.NativeImage;

/** Stand-in for the game's frame buffer: the image that a frame is painted into. */
public class RenderTarget {
    private NativeImage image;

    public RenderTarget(int width, int height) {
        resize(width, height);
    }

    public void resize(int width, int height) {
        image = new NativeImage(width, height);
    }

    public NativeImage image() {
        return image;
    }
}
