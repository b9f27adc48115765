package io.github.evmefen.profetsettings;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2f;

/** Drawing for the library and its previews. SKELETON: the signatures are fixed; the bodies come with issue 3. */
public final class Gfx {
    /** Multiplies the alpha of everything drawn. */
    public float alpha = 1f;

    public Gfx begin(GuiGraphicsExtractor g) {
        return this;
    }

    public static Identifier id(String namespace, String path) {
        return Identifier.fromNamespaceAndPath(namespace, path);
    }

    public void push() {}

    public void pop() {}

    public void pushTranslate(float x, float y) {}

    public void scale(float x, float y) {}

    public void mul(Matrix3x2f m) {}

    public void nextStratum() {}

    public void rect(int x, int y, int w, int h, int argb) {}

    public void frame(int x, int y, int w, int h, int argb) {}

    public void fill(int x1, int y1, int x2, int y2, int argb) {}

    public void vanilla(String text, int x, int y, int color, boolean shadow) {}

    public int vanillaWidth(String text) {
        return 0;
    }

    public void blit(Identifier tex, int x, int y, float u, float v, int w, int h, int rw, int rh, int tw, int th, int color) {}

    public void blit(Identifier tex, int x, int y, float u, float v, int w, int h, int tw, int th) {}

    public void golem(float x, float y, float scale) {}

    public void binding(KeyMapping key, float centreX, int y, int fontSize, boolean pressed) {}
}
