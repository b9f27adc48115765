/*
 * Draws a small animated preview scene into a fixed 198 by 150 box by projecting textured 3D quads
 * with a fixed oblique view. Each frame, render clears the face list and lets the subclass's scene
 * add faces through camera, cube, face, sprite, shadow, overlay or the SpriteWriter adapter. It
 * then sorts the faces by layer and depth and blits each one through its own affine matrix.
 * screenX and screenY read the origin and scale that camera stores, so scene must call camera
 * before adding geometry. Afterwards render may cover the scene with a curtain and add a note and
 * a key hint.
 */
package io.github.evmefen.havingablast.client;

import io.github.evmefen.havingablast.Config;
import io.github.evmefen.profetsettings.Ctx;
import io.github.evmefen.profetsettings.Gfx;
import io.github.evmefen.profetsettings.Preview;
import io.github.evmefen.profetsettings.Rows;
import io.github.evmefen.profetsettings.Skin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_4587;

import org.joml.Matrix3f;
import org.joml.Matrix3x2f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

abstract class PvStage extends Preview {
    /**
     * Size of the preview box in GUI pixels. backdrop draws its 396 by 300 glow at half scale,
     * which fills exactly this size.
     */
    static final int W = 198;
    static final int H = 150;
    static final float MS = 50f;

    private static final class_2960 GLOW = art("glow");
    private static final class_2960 SHADOW = art("shadow_item");
    private static final class_2960 PLAIN = art("white");

    /**
     * VIEW, RIGHT and UP are mutually perpendicular, and RIGHT × UP points along VIEW, so CAMERA
     * is a proper rotation. depth is a point's dot product with VIEW, so larger x + z or y means
     * nearer.
     */
    static final Vector3f VIEW = new Vector3f(1f, 0.8f, 1f).normalize();
    static final Vector3f RIGHT = new Vector3f(1f, 0f, -1f).normalize();
    static final Vector3f UP = new Vector3f(-0.4f, 1f, -0.4f).normalize();
    static final Quaternionf CAMERA = new Quaternionf().setFromNormalized(new Matrix3f(RIGHT, UP, VIEW));
    static final float FAR = 200f;

    /**
     * render sorts by layer before depth, so shadows lie under ground quads and ground quads lie
     * under standing faces. overlay uses layer 3, above all of them.
     */
    static final int SHADOWS = 0, GROUND = 1, STANDING = 2;

    private static final class Face {
        class_2960 tex;
        int tw, th, u, v, rw, rh, color, layer;
        float depth;
        /**
         * Maps texel space of the region (0..|rw| by 0..|rh|) to screen pixels.
         */
        final Matrix3x2f m = new Matrix3x2f();
    }

    private final List<Face> faces = new ArrayList<>();
    private float originX, originY, half;
    private int boxX, boxY;

    /**
     * Scratch vectors reused across calls. This works because quad reads its vectors only during
     * the call and keeps only screen values.
     */
    private final Vector3f t0 = new Vector3f(), t1 = new Vector3f(), t2 = new Vector3f(), n = new Vector3f();

    final SpriteWriter sprites = new SpriteWriter();

    abstract float period();

    abstract void scene(float ms);

    String note() {
        return null;
    }

    boolean keyDown(float ms) {
        return false;
    }

    float curtain(float ms) {
        return 0f;
    }

    class_304 key(float ms) {
        return null;
    }

    /**
     * halfWidth is the number of screen pixels per world unit. The origin sits fromCentre right of
     * the box centre and fromTop below its top, and is raised 6 pixels when a note shows. It reads
     * boxX and boxY, which render sets just before scene.
     */
    void camera(float halfWidth, float fromCentre, float fromTop) {
        half = halfWidth;
        originX = boxX + W / 2f + fromCentre;
        originY = boxY + fromTop - (note() != null ? 6 : 0);
    }

    final class SpriteWriter {
        private class_2960 tex;
        private int tw, th;

        private final Boom.Writer writer = new Boom.Writer(null, new Matrix4f(), new Vector3f(0, 1, 0), CAMERA,
                VIEW.x * FAR, VIEW.y * FAR, VIEW.z * FAR) {
            @Override
            void quad(float ox, float oy, float oz, Vector3f right, Vector3f nrg,
                      float au, float av, float bu, float bv, int color, int light) {
                // Centre is the passed offset plus the writer's cx, cy, cz. right and nrg are half
                // extents, so the face runs from centre - right + nrg along 2·right and -2·nrg.
                Vector3f centre = new Vector3f((float) (ox + cx), (float) (oy + cy), (float) (oz + cz));
                // A quad with no vertical component in either vector lies flat and goes in the
                // GROUND layer.
                boolean ground = right.y == 0 && nrg.y == 0;
                Vector3f o = new Vector3f(centre).sub(right).add(nrg);
                // UVs arrive as fractions and become texels; for example, au 0.25 on a 256 wide
                // sheet gives u 64.
                PvStage.this.quad(tex, tw, th, Math.round(au * tw), Math.round(av * th),
                        Math.round((bu - au) * tw), Math.round((bv - av) * th), o,
                        new Vector3f(right).mul(2), new Vector3f(nrg).mul(-2), color,
                        ground ? GROUND : STANDING, depth(centre));
            }
        };

        /**
         * Sets the texture and texel size for the following quads and resets the writer's
         * aftermath to 0.
         */
        Boom.Writer on(class_2960 texture, float w, float h) {
            tex = texture;
            tw = Math.round(w);
            th = Math.round(h);
            writer.aftermath = 0;
            return writer;
        }

        Boom.Writer sheet() {
            Sprites.type();
            return on(Sprites.SHEET, 256, 768);
        }
    }

    private static class_2960 art(String name) {
        return Gfx.id("havingablast", "textures/gui/preview/" + name + ".png");
    }

    static class_2960 texture(String path) {
        return Gfx.id("minecraft", "textures/" + path + ".png");
    }

    static class_2960 block(String name) {
        return texture("block/" + name);
    }

    static class_4587 at(double x, double y, double z) {
        class_4587 ps = new class_4587();
        ps.method_22904(x, y, z);
        return ps;
    }

    /**
     * Hashes the current style and the listed config fields. clock receives this hash together
     * with period.
     */
    static int signature() {
        Config config = Config.get();
        return Objects.hash(Styles.current(), config.visuals, config.intensity, config.maxDebris,
                config.pops, config.repairAnimation, config.creeperRepair, config.tntRepair, config.bedRepair,
                config.anchorRepair, config.crystalRepair, config.fireballRepair, config.witherRepair,
                config.repairDelaySeconds, config.repairSpeed);
    }

    @Override
    public void render(Gfx g, Ctx c, int x, int y, int w, int h) {
        float ms = clock(c, signature(), period());
        // Centres the box horizontally; for example, x 10 and w 298 give boxX 60.
        boxX = x + (w - W) / 2;
        boxY = y;
        backdrop(g);
        faces.clear();
        scene(ms);
        // Painter's order: layer first, then ascending depth, so nearer faces cover farther ones.
        // List.sort is stable, so shadows, which all have depth 0, keep the order they were added
        // in.
        faces.sort(Comparator.comparingInt((Face f) -> f.layer).thenComparingDouble(f -> f.depth));
        for (Face f : faces) {
            g.push();
            g.mul(f.m);
            // The matrix stretches the |rw| by |rh| rectangle onto the projected edges. The signed
            // rw and rh describe the source region.
            g.blit(f.tex, 0, 0, f.u, f.v, Math.abs(f.rw), Math.abs(f.rh), f.rw, f.rh, f.tw, f.th, f.color);
            g.pop();
        }
        float hidden = curtain(ms);
        // Tiny curtain values are ignored. Otherwise a background fill of alpha hidden·255 (128 at
        // 0.5) covers the scene, the glow is redrawn at that fraction of the current alpha, and
        // the alpha is then restored.
        if (hidden > 0.004f) {
            hidden = Math.min(1f, hidden);
            g.rect(x, y + 2, w, h - 4, Skin.argb(Math.round(hidden * 255), Skin.IN_BG & 0xffffff));
            float alpha = g.alpha;
            g.alpha *= hidden;
            backdrop(g);
            g.alpha = alpha;
        }
        String note = note();
        if (note != null) {
            g.nextStratum();
            List<String> lines = Rows.wrap(g, note, w - 8, 2);
            // Lines sit 10 pixels apart and stack up from 3 pixels above the bottom, so two lines
            // start at y + h - 23.
            int top = y + h - 3 - lines.size() * 10;
            for (int i = 0; i < lines.size(); i++)
                g.vanilla(lines.get(i), x + (w - g.vanillaWidth(lines.get(i))) / 2, top + i * 10 + 1, 0xFFF0A566,
                        true);
        }
        class_304 key = key(ms);
        if (key != null) {
            g.nextStratum();
            g.binding(key, x + w / 2f, y + (note == null ? H - 24 : H - 40), c.sz.fs, keyDown(ms));
        }
    }

    private void backdrop(Gfx g) {
        g.pushTranslate(boxX, boxY);
        g.scale(0.5f, 0.5f);
        g.blit(GLOW, 0, 0, 0f, 0f, 396, 300, 396, 300);
        g.pop();
    }

    /**
     * x runs down-right, z down-left and y up. With half 20, (1, 0, 0) lands 20 right and 10 below
     * the origin, while (0, 1, 0) lands 25 above it.
     */
    float screenX(float x, float z) {
        return originX + (x - z) * half;
    }

    float screenY(float x, float y, float z) {
        return originY + (x + z) * half * 0.5f - y * half * 1.25f;
    }

    static float depth(Vector3f p) {
        return p.dot(VIEW);
    }

    void quad(class_2960 tex, int tw, int th, int u, int v, int rw, int rh,
              Vector3f o, Vector3f a, Vector3f b, int color, int layer, float depth) {
        // Zero-size regions and near-transparent colours (alpha below 3) add nothing.
        if (rw == 0 || rh == 0 || (color >>> 24) < 3) return;
        float x = screenX(o.x, o.z), y = screenY(o.x, o.y, o.z);
        float ax = screenX(o.x + a.x, o.z + a.z) - x, ay = screenY(o.x + a.x, o.y + a.y, o.z + a.z) - y;
        float bx = screenX(o.x + b.x, o.z + b.z) - x, by = screenY(o.x + b.x, o.y + b.y, o.z + b.z) - y;
        // The signed area of the projected edges drops back-facing and degenerate faces. The
        // cube's top edges (1,0,0) and (0,0,1) project to (half, half/2) and (-half, half/2),
        // giving +half², while the bottom gives -half².
        if (ax * by - ay * bx <= 0.01f) return;
        Face f = new Face();
        f.tex = tex;
        f.tw = tw;
        f.th = th;
        f.u = u;
        f.v = v;
        f.rw = rw;
        f.rh = rh;
        int w = Math.abs(rw), h = Math.abs(rh);
        // The columns are a per texel of width and b per texel of height, followed by the screen
        // origin.
        f.m.set(ax / w, ay / w, bx / h, by / h, x, y);
        f.color = color;
        f.layer = layer;
        f.depth = depth;
        faces.add(f);
    }

    // The six faces of the unit cube as a corner plus two edge vectors, top first and bottom last.
    private static final float[][] CUBE = {
            {0, 1, 0, 1, 0, 0, 0, 0, 1}, {0, 1, 1, 1, 0, 0, 0, -1, 0},
            {1, 1, 1, 0, 0, -1, 0, -1, 0}, {1, 1, 0, -1, 0, 0, 0, -1, 0},
            {0, 1, 0, 0, 0, 1, 0, -1, 0}, {0, 0, 1, 1, 0, 0, 0, 0, -1},
    };

    /** Textures for the top, the sides and the bottom of a cube. */
    record Look(class_2960 top, class_2960 side, class_2960 bottom) {
        static Look all(String name) {
            class_2960 t = block(name);
            return new Look(t, t, t);
        }
    }

    void cube(Matrix4f m, Look look, float white) {
        // All six faces share the depth of the cube's centre, so the cube sorts as one block. quad
        // culls the faces that point away.
        float depth = depth(m.transformPosition(0.5f, 0.5f, 0.5f, n));
        for (int i = 0; i < 6; i++) {
            float[] c = CUBE[i];
            face(m, i == 0 ? look.top : i == 5 ? look.bottom : look.side, 16, 16, 0, 0, 16, 16,
                    c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7], c[8], white, depth);
        }
    }

    void face(Matrix4f m, class_2960 tex, int tw, int th, int u, int v, int rw, int rh,
              float ox, float oy, float oz, float ax, float ay, float az, float bx, float by, float bz,
              float white, float depth) {
        Vector3f o = m.transformPosition(ox, oy, oz, new Vector3f());
        Vector3f a = m.transformDirection(ax, ay, az, new Vector3f());
        Vector3f b = m.transformDirection(bx, by, bz, new Vector3f());
        // b × a is the outward normal; for the top face, (0,0,1) × (1,0,0) = (0,1,0). If m
        // collapses the edges, the normal is zero and the face is skipped.
        n.set(b).cross(a);
        if (n.lengthSquared() < 1e-12f) return;
        n.normalize();
        quad(tex, tw, th, u, v, rw, rh, o, a, b, shade(n), STANDING, depth);
        // A plain white copy at alpha white·255 tints the face toward white.
        if (white > 0.01f)
            quad(PLAIN, 16, 16, 0, 0, 16, 16, o, a, b, Math.round(Math.min(1f, white) * 255) << 24 | 0xFFFFFF,
                    STANDING, depth);
    }

    private static final int LIT_TOP = 0xFFF5E3, LIT_LEFT = 0xD2C2BC, LIT_RIGHT = 0x918AA3, LIT_DARK = 0x6A6478;

    // Blends four light colours, weighted by the squared components of the face normal.
    private static int shade(Vector3f normal) {
        // Only positive components receive light: +y from the top, +z from the screen left and +x
        // from the screen right. For a unit normal the squares sum to 1, so dark takes the
        // negative components' share; (0,-1,0) gives pure LIT_DARK.
        float top = normal.y > 0 ? normal.y * normal.y : 0;
        float left = normal.z > 0 ? normal.z * normal.z : 0;
        float right = normal.x > 0 ? normal.x * normal.x : 0;
        float dark = Math.max(0, 1 - top - left - right);
        int out = 0xFF000000;
        // The shifts 16, 8 and 0 select red, green and blue, and alpha stays opaque.
        for (int s = 16; s >= 0; s -= 8) {
            float c = top * (LIT_TOP >> s & 0xFF) + left * (LIT_LEFT >> s & 0xFF)
                    + right * (LIT_RIGHT >> s & 0xFF) + dark * (LIT_DARK >> s & 0xFF);
            out |= Math.min(255, Math.round(c)) << s;
        }
        return out;
    }

    void sprite(class_2960 tex, int tw, int th, int u, int v, int rw, int rh,
                float x, float y, float z, float size, int color) {
        t1.set(RIGHT).mul(size);
        // The height runs down along UP and is scaled by the region's aspect, so a 16 by 32 region
        // at size 1 is 1 wide and 2 tall. The depth comes from the centre before t0 moves to the
        // corner.
        t2.set(UP).mul(-size * Math.abs(rh) / Math.abs(rw));
        t0.set(x, y, z);
        float d = depth(t0);
        t0.sub(t1.x * 0.5f, t1.y * 0.5f, t1.z * 0.5f).sub(t2.x * 0.5f, t2.y * 0.5f, t2.z * 0.5f);
        quad(tex, tw, th, u, v, rw, rh, t0, t1, t2, color, STANDING, d);
    }

    void overlay(class_2960 tex, float x, float y, float size) {
        // Placed directly in box pixels and centred on (x, y), with no projection, culling or
        // depth. Sizes under half a pixel are dropped.
        if (size < 0.5f) return;
        Face f = new Face();
        f.tex = tex;
        f.rh = f.rw = f.th = f.tw = 16;
        f.m.set(size / 16f, 0, 0, size / 16f, boxX + x - size / 2f, boxY + y - size / 2f);
        f.color = 0xFFFFFFFF;
        f.layer = 3;
        faces.add(f);
    }

    void shadow(float x, float y, float z, float radius, float alpha) {
        if (alpha <= 0.01f || radius <= 0.02f) return;
        // Both edges are 2.6·radius long, one along RIGHT and one along the (1,0,1) diagonal. The
        // quad is centred on (x, z) and lifted 0.01 above y.
        t1.set(RIGHT).mul(radius * 2.6f);
        t2.set(1, 0, 1).normalize().mul(radius * 2.6f);
        t0.set(x, y + 0.01f, z).sub(t1.x * 0.5f, 0, t1.z * 0.5f).sub(t2.x * 0.5f, 0, t2.z * 0.5f);
        quad(SHADOW, 64, 32, 0, 0, 64, 32, t0, t1, t2, Math.round(Math.min(1f, alpha) * 255) << 24 | 0xFFFFFF,
                SHADOWS, 0);
    }
}
