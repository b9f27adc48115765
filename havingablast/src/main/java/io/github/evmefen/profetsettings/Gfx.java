package io.github.evmefen.profetsettings;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2f;

/**
 * Drawing for the library and its previews, on the game's GUI graphics: a 2D transform stack, a
 * global alpha over every colour, strata painted one over the other, textured blits and the font.
 */
public final class Gfx {
    private static final Identifier GOLEM = id(ProfetSettings.ID, "textures/gui/golem.png");

    /** Multiplies the alpha of everything drawn. */
    public float alpha = 1f;

    private GuiGraphicsExtractor g;

    public Gfx begin(GuiGraphicsExtractor g) {
        this.g = g;
        return this;
    }

    public static Identifier id(String namespace, String path) {
        return Identifier.fromNamespaceAndPath(namespace, path);
    }

    public void push() {
        g.pose().pushMatrix();
    }

    public void pop() {
        g.pose().popMatrix();
    }

    /** Pushes, then moves the origin to (x, y); undone by {@link #pop}. */
    public void pushTranslate(float x, float y) {
        push();
        g.pose().translate(x, y);
    }

    public void scale(float x, float y) {
        g.pose().scale(x, y);
    }

    public void mul(Matrix3x2f m) {
        g.pose().mul(m);
    }

    /** What is drawn from now on lies over everything drawn before, text included. */
    public void nextStratum() {
        g.nextStratum();
    }

    public void rect(int x, int y, int w, int h, int argb) {
        fill(x, y, x + w, y + h, argb);
    }

    /** A one-pixel outline just outside the box (x, y, w, h). */
    public void frame(int x, int y, int w, int h, int argb) {
        fill(x - 1, y - 1, x + w + 1, y, argb);
        fill(x - 1, y + h, x + w + 1, y + h + 1, argb);
        fill(x - 1, y, x, y + h, argb);
        fill(x + w, y, x + w + 1, y + h, argb);
    }

    /** A filled rectangle between two corners. */
    public void fill(int x1, int y1, int x2, int y2, int argb) {
        g.fill(x1, y1, x2, y2, faded(argb));
    }

    /** Text in the game's font, its top at y. */
    public void vanilla(String text, int x, int y, int color, boolean shadow) {
        g.text(Minecraft.getInstance().font, text, x, y, faded(color), shadow);
    }

    public int vanillaWidth(String text) {
        return Minecraft.getInstance().font.width(text);
    }

    /**
     * The region (u, v, rw, rh) of a tw x th texture drawn over (x, y, w, h), tinted by color; a
     * negative rw or rh flips the region without moving it.
     */
    public void blit(Identifier tex, int x, int y, float u, float v, int w, int h, int rw, int rh, int tw, int th, int color) {
        g.blit(tex, x, y, u, v, w, h, rw, rh, tw, th, faded(color));
    }

    /** The region (u, v, w, h) of a tw x th texture drawn at its own size. */
    public void blit(Identifier tex, int x, int y, float u, float v, int w, int h, int tw, int th) {
        blit(tex, x, y, u, v, w, h, w, h, tw, th, -1);
    }

    /** The golem icon, 10 x 13 at scale 1, its top-left corner at (x, y). */
    public void golem(float x, float y, float scale) {
        pushTranslate(x, y);
        scale(scale, scale);
        blit(GOLEM, 0, 0, 0f, 0f, 10, 13, 10, 13);
        pop();
    }

    /** A key hint: the key's name in a box centred on centreX, pressed down a pixel and lit when {@code pressed}. */
    public void binding(KeyMapping key, float centreX, int y, int fontSize, boolean pressed) {
        String name = key.keyName();
        int w = vanillaWidth(name) + 8;
        box(Math.round(centreX - w / 2f), pressed ? y + 1 : y, w, fontSize + 5, name, pressed);
    }

    /** A box with its text centred: filled with the accent when {@code lit}, else the panel colour. */
    void box(int x, int y, int w, int h, String text, boolean lit) {
        frame(x, y, w, h, Skin.BLACK);
        rect(x, y, w, h, lit ? Skin.accent.af() : Skin.IN_BG);
        vanilla(text, x + (w - vanillaWidth(text)) / 2, y + (h - 8) / 2, lit ? Skin.IN_BG : Skin.TXT, !lit);
    }

    /** The colour with its alpha multiplied by {@link #alpha}. */
    private int faded(int argb) {
        return alpha >= 1f ? argb : Math.round((argb >>> 24) * Math.max(0f, alpha)) << 24 | argb & 0xFFFFFF;
    }
}
