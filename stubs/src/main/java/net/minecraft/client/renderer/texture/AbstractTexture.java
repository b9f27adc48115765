package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** Stand-in for a texture the game holds: here simply the image behind it. */
public abstract class AbstractTexture {
    public abstract NativeImage image();
}
