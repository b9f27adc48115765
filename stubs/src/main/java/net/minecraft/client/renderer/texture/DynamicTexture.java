package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

/** Stand-in for a texture made at run time from an image. */
public class DynamicTexture extends AbstractTexture {
    private final Supplier<String> label;
    private final NativeImage image;

    /**
     * Only keeps the image; the game's also uploads it.
     */
    public DynamicTexture(Supplier<String> label, NativeImage image) {
        this.label = label;
        this.image = image;
    }

    @Override
    public NativeImage image() {
        return image;
    }

    @Override
    public String toString() {
        return label.get();
    }
}
