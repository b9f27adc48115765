package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

/**
 * Stand-in for the game's GUI drawing context. Calls are collected in GUI pixels through the pose
 * and the scissor set at the time, and {@link #paint} paints them with java.awt into an image at the
 * GUI scale. They are painted stratum by stratum; within one, shapes and textures first, then text.
 * A texture is the one registered with the texture manager, else the PNG at
 * {@code /assets/<namespace>/<path>} on the class path; the game's own textures are not here, and
 * one that cannot be found paints as a flat colour taken from its id.
 */
public class GuiGraphicsExtractor {
    private record Op(AffineTransform pose, Rectangle clip, Consumer<Graphics2D> paint) {}

    private static final Map<Identifier, Optional<BufferedImage>> FILES = new HashMap<>();
    private static final java.awt.Font AWT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9);

    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    /** Two lists a stratum: its shapes and textures, then its text. */
    private final List<List<Op>> layers = new ArrayList<>();
    private Rectangle clip;

    public GuiGraphicsExtractor() {
        nextStratum();
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** What is drawn from now on goes over everything drawn before. */
    public void nextStratum() {
        layers.add(new ArrayList<>());
        layers.add(new ArrayList<>());
    }

    /** Later drawing shows only inside these corners, in GUI pixels. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        clip = new Rectangle(x1, y1, x2 - x1, y2 - y1);
    }

    public void disableScissor() {
        clip = null;
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        add(false, g -> {
            g.setColor(new Color(argb, true));
            g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        });
    }

    /**
     * The region (u, v, rw, rh) of a tw x th texture stretched over (x, y, w, h), each texel
     * multiplied by {@code color}; a negative rw or rh flips the region without moving it.
     */
    public void blit(Identifier tex, int x, int y, float u, float v, int w, int h, int rw, int rh, int tw, int th, int color) {
        BufferedImage img = image(tex);
        add(false, g -> {
            if (img == null) {
                g.setColor(new Color(times(0xFF000000 | tex.hashCode(), color), true));
                g.fillRect(x, y, w, h);
                return;
            }
            int x0 = texel(u, img.getWidth(), tw), x1 = texel(u + rw, img.getWidth(), tw);
            int y0 = texel(v, img.getHeight(), th), y1 = texel(v + rh, img.getHeight(), th);
            if (x0 == x1 || y0 == y1) return;
            BufferedImage sub = img.getSubimage(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
            if (color != -1) sub = tinted(sub, color);
            // Reversed corners on the screen side flip the picture.
            g.drawImage(sub, x0 < x1 ? x : x + w, y0 < y1 ? y : y + h, x0 < x1 ? x + w : x, y0 < y1 ? y + h : y,
                    0, 0, sub.getWidth(), sub.getHeight(), null);
        });
    }

    /** Text in the font's cells, its top at y; the shadow is the same text a quarter as bright, a pixel down and right. */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        add(true, g -> {
            g.setFont(AWT);
            if (shadow) letters(g, font, text, x + 1, y + 1, color & 0xFF000000 | color >> 2 & 0x3F3F3F);
            letters(g, font, text, x, y, color);
        });
    }

    /** Clears the image to black and paints everything collected, at {@code scale} image pixels a GUI pixel. */
    public void paint(NativeImage target, int scale) {
        Graphics2D g = target.image().createGraphics();
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, target.getWidth(), target.getHeight());
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        for (List<Op> layer : layers) {
            for (Op op : layer) {
                g.setTransform(AffineTransform.getScaleInstance(scale, scale));
                g.setClip(op.clip());
                g.transform(op.pose());
                op.paint().accept(g);
            }
        }
        g.dispose();
    }

    private void add(boolean text, Consumer<Graphics2D> paint) {
        Matrix3x2f m = pose;
        layers.get(layers.size() - (text ? 1 : 2)).add(new Op(
                new AffineTransform(m.m00, m.m01, m.m10, m.m11, m.m20, m.m21), clip, paint));
    }

    private static void letters(Graphics2D g, Font font, String text, int x, int y, int color) {
        g.setColor(new Color(color, true));
        for (char c : text.toCharArray()) {
            g.drawString(String.valueOf(c), x, y + 7);
            x += font.width(String.valueOf(c));
        }
    }

    private static BufferedImage image(Identifier tex) {
        AbstractTexture registered = Minecraft.getInstance().getTextureManager().getTexture(tex);
        if (registered != null) return registered.image().image();
        return FILES.computeIfAbsent(tex, id -> {
            try (InputStream in = GuiGraphicsExtractor.class.getResourceAsStream(
                    "/assets/" + id.getNamespace() + "/" + id.getPath())) {
                return in == null ? Optional.empty() : Optional.of(NativeImage.read(in).image());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }).orElse(null);
    }

    /** A texel column or row of an image {@code size} wide for a coordinate given on a texture {@code declared} wide. */
    private static int texel(float at, int size, int declared) {
        return Math.max(0, Math.min(size, Math.round(at * size / declared)));
    }

    private static BufferedImage tinted(BufferedImage src, int color) {
        BufferedImage out = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < src.getHeight(); y++)
            for (int x = 0; x < src.getWidth(); x++) out.setRGB(x, y, times(src.getRGB(x, y), color));
        return out;
    }

    /** Two ARGB colours multiplied channel by channel. */
    private static int times(int a, int b) {
        int out = 0;
        for (int s = 0; s < 32; s += 8) out |= ((a >>> s & 0xFF) * (b >>> s & 0xFF) / 255) << s;
        return out;
    }
}
