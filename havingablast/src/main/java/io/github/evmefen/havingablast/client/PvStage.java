package io.github.evmefen.havingablast.client;

import com.mojang.blaze3d.vertex.PoseStack;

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

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3f;
import org.joml.Matrix3x2f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** The shared base of the previews: a small isometric stage that a
 *  subclass fills in {@link #scene}. Blocks and items are drawn as flat
 *  faces queued into the 2D batch. */
abstract class PvStage extends Preview {

    // the stage's size in GUI pixels
    static final int W = 198, H = 150;

    static final float MS = 50;

    private static final Identifier GLOW = art("glow");

    private static final Identifier PLAIN = art("white");

    /** The isometric camera: view along (1, 0.8, 1). Faces are painted by
     *  layer, then by depth (painter's algorithm). */
    static final Vector3f VIEW = new Vector3f(1, 0.8f, 1).normalize();
    /**
     * RIGHT and UP are both perpendicular to VIEW and to each other, e.g. (1,0,-1)·(1,0.8,1) = 0
     * and (-0.4,1,-0.4)·(1,0.8,1) = 0, as setFromNormalized needs. Changing one of them means
     * changing the others with it.
     */
    static final Vector3f RIGHT = new Vector3f(1, 0, -1).normalize();
    static final Vector3f UP = new Vector3f(-0.4f, 1, -0.4f).normalize();
    static final Quaternionf CAMERA = new Quaternionf()
        .setFromNormalized(new Matrix3f(RIGHT, UP, VIEW));

    /** The reference camera distance. */
    static final float FAR = 200;

    // draw layers, painted in this order
    static final int SHADOWS = 0, GROUND = 1, STANDING = 2;

    /**
     * Colours for shade(): TOP for +y normals, LEFT for +z, RIGHT for +x, DARK for whatever points
     * down or away.
     */
    private static final int
        LIT_TOP    = 0xFFF5E3,
        LIT_LEFT   = 0xD2C2BC,
        LIT_RIGHT  = 0x918AA3,
        LIT_DARK   = 0x6A6478;

    /** One queued face: a texture region mapped onto a screen-space
     *  parallelogram, blitted later as a single quad. */
    private static final class Face {
        float depth;
        int layer, color;
        int rw, rh;                  // signed region size: negative flips the texture
        int u, v, tw, th;
        Identifier tex;
        final Matrix3x2f m = new Matrix3x2f();
    }

    private static Identifier art(String name) {
        return Gfx.id("havingablast", "textures/gui/preview/" + name + ".png");
    }

    private final List<Face> faces = new ArrayList<>();
    private float originX, originY;  // screen position of world origin
    private float half;              // half-width of one unit on screen
    private final Vector3f t0 = new Vector3f(), t1 = new Vector3f(), t2 = new Vector3f();
    private final Vector3f normal = new Vector3f();

    /** The Boom writer that draws its quads into this stage's face queue. */
    final SpriteWriter sprites = new SpriteWriter();

    private int boxX, boxY;          // stage origin, set in render()

    /** A Boom writer whose quads are projected onto the stage and queued
     *  as faces; flat (horizontal) quads go to the ground layer. */
    final class SpriteWriter {
        private Identifier tex;
        private int tw, th;

        private final Boom.Writer writer =
            new Boom.Writer(null, new Matrix4f(), new Vector3f(0, 1, 0), CAMERA,
                            VIEW.x * FAR, VIEW.y * FAR, VIEW.z * FAR) {
                @Override void quad(float x, float y, float z, Vector3f a, Vector3f b,
                                    float u0, float v0, float u1, float v1,
                                    int color, int light) {
                    Vector3f centre = new Vector3f((float) (x + cx), (float) (y + cy),
                                                   (float) (z + cz));
                    // Both edges horizontal means a floor patch, which goes to layer 1 (ground).
                    // Anything else goes to layer 2 (standing).
                    boolean flat = a.y == 0 && b.y == 0;      // a floor patch
                    // The quad spans centre ± a ± b. The corner is at centre − a + b, the edges
                    // are 2a and −2b, so the far corner is centre + a − b.
                    Vector3f o = new Vector3f(centre).sub(a).add(b);  // corner of the quad around its centre
                    // UV fractions become texel numbers, e.g. u0 = 0.25 on a 256-wide sheet gives
                    // u = 64.
                    PvStage.this.quad(SpriteWriter.this.tex, SpriteWriter.this.tw, SpriteWriter.this.th,
                        Math.round(u0 * SpriteWriter.this.tw), Math.round(v0 * SpriteWriter.this.th),
                        Math.round((u1 - u0) * SpriteWriter.this.tw), Math.round((v1 - v0) * SpriteWriter.this.th),
                        o, new Vector3f(a).mul(2), new Vector3f(b).mul(-2),
                        color, flat ? GROUND : STANDING, PvStage.depth(centre));
                }
            };

        /** bind the writer to a texture and its size. */
        Boom.Writer on(Identifier texture, float width, float height) {
            tex = texture;
            tw = Math.round(width);
            th = Math.round(height);
            writer.aftermath = 0;
            return writer;
        }

        /** bind the writer to the sprite sheet. */
        Boom.Writer sheet() {
            Sprites.type();
            // The sheet's size is passed in pixels, so UVs from the writer scale to 256×768
            // texels.
            return on(Sprites.SHEET, 256, 768);
        }
    }

    /** How far the scene is covered up, 0..1. */
    float curtain(float ms) { return 0; }

    /* === The world: subclasses describe a moment in a miniature world === */

    /** Builds the scene for the given clock value; called every frame. */
    abstract void scene(float ms);

    /** Length of the animation loop. */
    abstract float period();

    /** Caption under the scene, or null. */
    String note() { return null; }

    /** The key to draw over the scene, or null for none. */
    KeyMapping key(float ms) { return null; }

    /** Whether {@link #key} is drawn pressed. */
    boolean keyDown(float ms) { return false; }

    /** Sets the projection scale and the world origin's offset on the stage. */
    void camera(float scale, float shiftX, float shiftY) {
        // Scale and origin must be set before the scene queues faces, because screenX/screenY read
        // them.
        half = scale;
        originX = boxX + W / 2f + shiftX;
        // With a caption the whole scene moves up 6 pixels to leave room for it.
        originY = boxY + shiftY - (note() != null ? 6 : 0);
    }

    /**
     * Folds the style and every config value the previews show into one int for clock(). Different
     * settings can still share a hash.
     */
    static int signature() {
        Config c = Config.get();
        return Objects.hash(Styles.current(),
            c.visuals, c.intensity, c.maxDebris, c.pops, c.repairAnimation,
            c.creeperRepair, c.tntRepair, c.bedRepair, c.anchorRepair,
            c.crystalRepair, c.fireballRepair, c.witherRepair,
            c.repairDelaySeconds, c.repairSpeed);
    }

    /* === Rendering: faces into the batch, one queued blit each === */

    @Override
    public void render(Gfx g, Ctx c, int x, int y, int w, int h) {
        float t = clock(c, signature(), period());
        // Centres the W-wide stage in the given width. This is integer division, so an odd spare
        // width leaves the extra pixel on the right.
        boxX = x + (w - W) / 2;
        boxY = y;
        backdrop(g);

        /* the scene: faces into the list, sorted by layer, then by depth */
        faces.clear();
        scene(t);
        // List.sort is stable, so faces with equal layer and depth keep their queue order.
        // Later-queued overlays (the white flash) stay on top this way.
        faces.sort(Comparator.<Face>comparingInt(f -> f.layer)
                   .thenComparingDouble(f -> f.depth));
        for (Face f : faces) {
            g.push();
            g.mul(f.m);
            // The size is passed unsigned while rw/rh stay signed, so a negative region size flips
            // the texture without moving it.
            g.blit(f.tex, 0, 0, f.u, f.v, Math.abs(f.rw), Math.abs(f.rh),
                   f.rw, f.rh, f.tw, f.th, f.color);
            g.pop();
        }

        /* the curtain: the panel colour and the backdrop drawn over the scene */
        float curtain = curtain(t);
        // Covers fainter than 0.004 are skipped, since 0.004 × 255 ≈ 1, which barely reaches one
        // alpha step.
        if (curtain > 0.004f) {
            curtain = Math.min(1, curtain);
            g.rect(x, y + 2, w, h - 4,
                   Skin.argb(Math.round(curtain * 255), Skin.IN_BG & 0xFFFFFF));
            // Alpha is saved and restored so that only this backdrop fades with the curtain.
            float rest = g.alpha;
            g.alpha *= curtain;
            backdrop(g);
            g.alpha = rest;
        }

        /* the caption, wrapped to at most two lines at the bottom */
        String note = note();
        if (note != null) {
            g.nextStratum();
            List<String> lines = Rows.wrap(g, note, w - 8, 2);
            // Lines are 10 pixels apart with a 3-pixel bottom margin, e.g. two lines start at y +
            // h − 23.
            int top = y + h - 3 - lines.size() * 10;
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                g.vanilla(line, x + (w - g.vanillaWidth(line)) / 2,
                          top + i * 10 + 1, 0xFFF0A566, true);
            }
        }

        /* the key hint over the scene */
        KeyMapping key = key(t);
        if (key != null) {
            g.nextStratum();
            // The hint sits 16 pixels higher when a caption is shown.
            g.binding(key, x + w / 2f,
                      y + (note == null ? 126 : 110), c.sz.fs,
                      keyDown(t));
        }
    }

    /** The glow backdrop, drawn at half scale over the stage. */
    private void backdrop(Gfx g) {
        g.pushTranslate(boxX, boxY);
        g.scale(0.5f, 0.5f);
        // 396×300 at half scale covers exactly W×H = 198×150.
        g.blit(GLOW, 0, 0, 0f, 0f, 396, 300, 396, 300);
        g.pop();
    }

    /* === Projection: world units → stage pixels === */

    float screenX(float x, float z) { return originX + (x - z) * half; }

    float screenY(float x, float y, float z) {
        // x − z runs across the screen and x + z runs down at half rate. Height rises at 1.25×.
        // For half = 10, (1,0,0) moves +10, +5 and (0,1,0) moves 0, −12.5.
        float along = (x + z) * half;
        return originY + along * 0.5f - y * half * 1.25f;
    }

    /** depth along the view axis: bigger = nearer = painted later. */
    static float depth(Vector3f p) { return p.dot(VIEW); }

    /* === Faces === */

    /** A parallelogram showing the region (u, v, rw, rh) of a tw×th
     *  texture, stretched from world corner {@code o} along world
     *  directions {@code a} (horizontal, rw) and {@code b} (vertical, rh). */
    void quad(Identifier tex, int tw, int th, int u, int v, int rw, int rh,
              Vector3f o, Vector3f a, Vector3f b, int color, int layer, float depth) {
        // Empty regions and colours with alpha below 3 queue nothing.
        if (rw == 0 || rh == 0 || (color >>> 24) < 3) return;
        float x00 = screenX(o.x, o.z), y00 = screenY(o.x, o.y, o.z);
        float xx = screenX(o.x + a.x, o.z + a.z) - x00;
        float xy = screenY(o.x + a.x, o.y + a.y, o.z + a.z) - y00;
        float yx = screenX(o.x + b.x, o.z + b.z) - x00;
        float yy = screenY(o.x + b.x, o.y + b.y, o.z + b.z) - y00;
        // This is the 2D cross product of the screen edges. Zero or negative means the face is
        // seen from behind (mirrored) or has almost no area.
        if (xx * yy - xy * yx <= 0.01f) return;   // backface or sliver
        Face f = new Face();
        f.tex = tex;
        f.tw = tw;
        f.th = th;
        f.u = u;
        f.v = v;
        f.rw = rw;
        f.rh = rh;
        int sw = Math.abs(rw), sh = Math.abs(rh);
        // Maps texel space (0..sw, 0..sh) to the screen, e.g. xx = 32 over sw = 16 gives 2 pixels
        // per texel.
        f.m.set(xx / sw, xy / sw, yx / sh, yy / sh, x00, y00);
        f.color = color;
        f.layer = layer;
        f.depth = depth;
        faces.add(f);
    }

    /** The six faces of a unit cube transformed by m, each lit by its
     *  outward normal, with an optional white flash over them. */
    void cube(Matrix4f m, Look look, float white) {
        // the centre's depth stands for the whole cube
        float dep = depth(m.transformPosition(0.5f, 0.5f, 0.5f, normal));
        // Index 0 takes the top texture and index 5 the bottom one, so the row order of CUBE_FACES
        // matters.
        for (int i = 0; i < 6; i++) {
            float[] fc = CUBE_FACES[i];
            face(m, i == 0 ? look.top : i == 5 ? look.bottom : look.side,
                 16, 16, 0, 0, 16, 16, fc[0], fc[1], fc[2], fc[3], fc[4], fc[5], fc[6], fc[7], fc[8],
                 white, dep);
        }
    }

    /** The six faces of a unit cube: top, four sides, bottom. */
    private static final float[][] CUBE_FACES = {
        // corner, then the u axis and the v axis
        {0, 1, 0,  1, 0, 0,   0,  0,  1},   // top
        {0, 1, 1,  1, 0, 0,   0, -1,  0},   // south (+z)
        {1, 1, 1,  0, 0,-1,   0, -1,  0},   // east  (+x)
        {1, 1, 0, -1, 0, 0,   0, -1,  0},   // north (-z)
        {0, 1, 0,  0, 0, 1,   0, -1,  0},   // west  (-x)
        {0, 0, 1,  1, 0, 0,   0,  0, -1},   // bottom
    };

    /** One face transformed by m: corner (px, py, pz), edges a and b.
     *  Skips degenerate faces, shades by the normal, and lays a white
     *  overlay of alpha {@code white} over it. */
    void face(Matrix4f m, Identifier tex, int tw, int th, int u, int v, int rw, int rh,
              float px, float py, float pz, float ax, float ay, float az,
              float bx, float by, float bz, float white, float dep) {
        Vector3f o = m.transformPosition(px, py, pz, new Vector3f());
        Vector3f a = m.transformDirection(ax, ay, az, new Vector3f());
        Vector3f b = m.transformDirection(bx, by, bz, new Vector3f());
        // b × a points outward for every CUBE_FACES row, e.g. top: (0,0,1) × (1,0,0) = (0,1,0).
        normal.set(b).cross(a);
        // m can flatten a face to zero area. Skipping it avoids normalising a zero vector into
        // NaNs.
        if (normal.lengthSquared() < 1e-12f) return;
        normal.normalize();
        quad(tex, tw, th, u, v, rw, rh, o, a, b, shade(normal), STANDING, dep);
        // The flash uses the same geometry, layer and depth. It is queued after the face, so the
        // stable sort paints it on top.
        if (white > 0.01f)
            quad(PLAIN, 16, 16, 0, 0, 16, 16, o, a, b,
                 (Math.round(Math.min(1, white) * 255) << 24) | 0xFFFFFF, STANDING, dep);
    }

    /** flat lighting: the four LIT colours mixed by the normal. */
    private static int shade(Vector3f normal) {
        // Only positive components count. For a unit normal the squares sum to 1, and the rest
        // goes to the dark colour, e.g. (0,1,0) gives LIT_TOP and (−1,0,0) gives LIT_DARK.
        float y2 = normal.y > 0 ? normal.y * normal.y : 0;
        float z2 = normal.z > 0 ? normal.z * normal.z : 0;
        float x2 = normal.x > 0 ? normal.x * normal.x : 0;
        float down = Math.max(0, 1 - y2 - z2 - x2);
        int out = 0xFF000000;
        // s = 16, 8, 0 steps through the red, green and blue bytes.
        for (int s = 16; s >= 0; s -= 8) {
            float c = y2 * ((LIT_TOP >> s) & 0xFF) + z2 * ((LIT_LEFT >> s) & 0xFF)
                    + x2 * ((LIT_RIGHT >> s) & 0xFF) + down * ((LIT_DARK >> s) & 0xFF);
            out |= Math.min(255, Math.round(c)) << s;
        }
        return out;
    }

    /** a texture facing the camera, centred at (x, y, z) and s units wide
     *  (the height follows the aspect ratio). */
    void sprite(Identifier tex, int tw, int th, int u, int v, int rw, int rh,
                float x, float y, float z, float s, int color) {
        t1.set(RIGHT).mul(s);
        // Height is s·|rh|/|rw|, e.g. rw = 16, rh = 32, s = 1 gives 2 units. Negative UP makes v
        // run down the image.
        t2.set(UP).mul(-s * Math.abs(rh) / Math.abs(rw));   // image-down
        t0.set(x, y, z);
        // Depth is taken at the centre, before t0 moves to the corner.
        float dep = depth(t0);
        // Moves from the centre to the top-left corner. t2 points down, so subtracting half of it
        // moves up.
        t0.sub(t1.x * 0.5f, t1.y * 0.5f, t1.z * 0.5f).sub(t2.x * 0.5f, t2.y * 0.5f, t2.z * 0.5f);
        quad(tex, tw, th, u, v, rw, rh, t0, t1, t2, color, STANDING, dep);
    }

    /** A screen-aligned square of {@code size} pixels, centred at stage
     *  coordinates (x, y). Layer 3: drawn above everything else. */
    void overlay(Identifier tex, float x, float y, float size) {
        // Anything under half a pixel is not drawn.
        if (size < 0.5f) return;
        Face f = new Face();
        f.tex = tex;
        f.rw = f.rh = f.tw = f.th = 16;
        // Position is in stage pixels relative to the box, not world units. u, v and depth stay 0.
        f.m.set(size / 16, 0, 0, size / 16, boxX + x - size / 2, boxY + y - size / 2);
        f.color = 0xFFFFFFFF;
        f.layer = 3;
        faces.add(f);
    }

    /** a ground shadow at (x, y, z) of radius r and alpha s, on the bottom layer. */
    void shadow(float x, float y, float z, float r, float s) {
        // Shadows too faint or too small queue nothing.
        if (s <= 0.01f || r <= 0.02f) return;
        // Both edges are horizontal: RIGHT across the screen and (1,0,1) down it. A side of L
        // appears L·√2·half wide and half that tall, which matches the 64×32 texture.
        t1.set(RIGHT).mul(r * 2.6f);
        t2.set(1, 0, 1).normalize().mul(r * 2.6f);
        // The shadow is lifted 0.01 above the ground. Layer 0 with depth 0 paints all shadows
        // first, in queue order.
        t0.set(x, y + 0.01f, z).sub(t1.x * 0.5f, 0, t1.z * 0.5f).sub(t2.x * 0.5f, 0, t2.z * 0.5f);
        quad(SHADOW, 64, 32, 0, 0, 64, 32, t0, t1, t2,
             (Math.round(Math.min(1, s) * 255) << 24) | 0xFFFFFF, SHADOWS, 0);
    }

    private static final Identifier SHADOW = art("shadow_item");

    static Identifier texture(String path) {
        return Gfx.id("minecraft", "textures/" + path + ".png");
    }

    static Identifier block(String name) {
        return texture("block/" + name);
    }

    /** the textures of a cube's top, sides and bottom. */
    record Look(Identifier top, Identifier side, Identifier bottom) {
        static Look all(String name) {
            Identifier t = block(name);
            return new Look(t, t, t);
        }
    }

    /** A PoseStack translated to (x, y, z). */
    static PoseStack at(double x, double y, double z) {
        PoseStack ps = new PoseStack();
        ps.translate(x, y, z);
        return ps;
    }
}
