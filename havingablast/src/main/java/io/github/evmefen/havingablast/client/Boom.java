package io.github.evmefen.havingablast.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.evmefen.havingablast.Config;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.RandomSource;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The cartoon boom and its small effects (pop poofs, fuse sparks), drawn from the sprite sheet. The
 * sheet is 4 columns by 12 rows of 64 pixel cells: the burst in cells 0-15, its smoke in 16-31, the
 * poof in 32-39 and the spark in 40-47.
 */
final class Boom {
    private static final int COLS = 4, ROWS = 12, BURST = 0, SMOKE = 16, POOF = 32, SPARK = 40;
    /** Ticks the burst burns, the smoke lingers and a poof lasts. */
    static final float BURNS = 12, LINGERS = 52, PUFFS = 8;
    /** Smoke puffs per boom, and the most poofs one bound writer takes. */
    private static final int CLOUDS = 8, MAX_POOFS = 256;
    static final int FULL = LightCoordsUtil.pack(15, 15);

    private Boom() {}

    /** What the boom needs to know of where it goes off. */
    static class Params {
        /** The ceiling over the centre before the blast and once it has opened; nothing within 12 blocks by default. */
        double ceil0, ceil1;
        /** Under water, where no cloud is drawn. */
        final boolean water;
        /** Whether a surface was found under the blast, and its height. */
        final boolean ground;
        final double groundY;

        /** {@code groundY} is the surface under the blast, NaN when none was found. */
        Params(Blast b, double groundY, boolean water) {
            this.groundY = groundY;
            this.water = water;
            ground = !Double.isNaN(groundY);
            ceil0 = ceil1 = b.center.y + 12;
        }
    }

    /** Writes camera-facing and flat quads relative to the camera at (cx, cy, cz). */
    static class Writer {
        private final VertexConsumer vc;
        private final Matrix4f pose;
        private final Vector3f normal;
        final double cx, cy, cz;
        /** The camera's right, up and back (toward the camera) in the world. */
        final Vector3f right, up, toCam;
        /** Poofs written by aftermath since the writer was bound to its texture. */
        int aftermath;

        Writer(VertexConsumer vc, Matrix4f pose, Vector3f normal, Quaternionf rot, double cx, double cy, double cz) {
            this.vc = vc;
            this.pose = pose;
            this.normal = normal;
            this.cx = cx;
            this.cy = cy;
            this.cz = cz;
            right = rot.transform(new Vector3f(1, 0, 0));
            up = rot.transform(new Vector3f(0, 1, 0));
            toCam = rot.transform(new Vector3f(0, 0, 1));
        }

        /** A quad spanning centre ± a ± b, centre relative to the camera; (u0, v0) sits at centre - a + b. */
        void quad(float x, float y, float z, Vector3f a, Vector3f b, float u0, float v0, float u1, float v1, int color, int light) {
            vertex(x - a.x + b.x, y - a.y + b.y, z - a.z + b.z, u0, v0, color, light);
            vertex(x - a.x - b.x, y - a.y - b.y, z - a.z - b.z, u0, v1, color, light);
            vertex(x + a.x - b.x, y + a.y - b.y, z + a.z - b.z, u1, v1, color, light);
            vertex(x + a.x + b.x, y + a.y + b.y, z + a.z + b.z, u1, v0, color, light);
        }

        private void vertex(float x, float y, float z, float u, float v, int color, int light) {
            vc.addVertex(pose, x, y, z).setColor(color).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light).setNormal(normal.x, normal.y, normal.z);
        }

        /** A size factor that fades what comes near the camera: 0 or less within a block, 1 from 3 blocks on. */
        float nearFade(double x, double y, double z) {
            double dx = x - cx, dy = y - cy, dz = z - cz;
            return (float) Math.min(1, (Math.sqrt(dx * dx + dy * dy + dz * dz) - 1) / 2);
        }
    }

    /** A clamped smoothstep over 0..1. */
    static float smooth(float x) {
        return Anticipation.smooth(x);
    }

    /** The size of a blast's boom in blocks a unit: its radius, times the intensity setting. */
    static float scale(Blast b) {
        return b.radius * 0.5f * Config.get().intensity / 100f;
    }

    /** The ceiling over a blast at tick t: it opens from ceil0 to ceil1 over the first 4 ticks. The level is not read. */
    static double ceiling(Params fx, Blast b, float t, ClientLevel level) {
        return fx.ceil0 + (fx.ceil1 - fx.ceil0) * smooth(t / 4);
    }

    /**
     * The default cartoon boom at tick t: a burst that swells and burns out on the ground, then a
     * ring of smoke that drifts out and up and shrinks away by tick 52, kept under the ceiling.
     * {@code above} is not used.
     */
    static void draw(Writer w, Blast b, Params fx, float t, ClientLevel level, boolean above) {
        if (fx.water || t < 0 || t > LINGERS) return;
        float s = scale(b);
        double ground = fx.ground ? fx.groundY : b.center.y - 0.5;
        double room = ceiling(fx, b, t, level) - 0.1 - ground;
        int light = t < BURNS ? FULL : DebrisRenderer.lightAt(level, b.center.x, b.center.y + 1, b.center.z);
        RandomSource r = RandomSource.create(b.seed);
        float u = (t - 2) / (LINGERS - 2);
        for (int i = 0; i < CLOUDS && u >= 0; i++) {
            double angle = (i + r.nextFloat()) * Math.PI * 2 / CLOUDS;
            float out = s * (0.8f + smooth(u * 2)) * (0.8f + 0.4f * r.nextFloat());
            float half = s * (0.35f + 0.15f * u) * (1 - smooth((u - 0.4f) / 0.6f));
            double y = ground + half + Math.max(0, Math.min(room - 2 * half, s * 2.5f * u));
            sprite(w, b.center.x + Math.cos(angle) * out, y, b.center.z + Math.sin(angle) * out, half,
                SMOKE + Math.min(15, (int) (u * 16)), light);
        }
        if (t >= BURNS) return;
        float half = (float) Math.min(Math.max(0.3, room / 2), s * (0.4f + 0.6f * smooth(t / 3)));
        int cell = BURST + (int) (t / BURNS * 16);
        sprite(w, b.center.x, ground + half, b.center.z, half, cell, FULL);
    }

    /** The poofs of the blast's pieces that have popped, while pops are on. */
    static void aftermath(Writer w, Blast b, float t, ClientLevel level) {
        if (!Config.get().pops) return;
        double[] at = new double[3];
        for (Debris d : b.debris) {
            float age = t - d.popT - DebrisRenderer.POP;
            if (age < 0 || age >= PUFFS) continue;
            if (w.aftermath++ >= MAX_POOFS) return;
            d.position(d.popT - d.launch, at);
            poof(w, at[0], at[1], at[2], d.size * 1.6f, age, level);
        }
    }

    /** A small cloud puff of {@code size} blocks at tick t of its life: it swells, rises a little and shrinks away. */
    static void poof(Writer w, double x, double y, double z, float size, float t, ClientLevel level) {
        if (t < 0 || t >= PUFFS) return;
        float u = t / PUFFS;
        float half = size / 2 * (0.6f + 0.4f * smooth(u * 3)) * (1 - smooth((u - 0.6f) / 0.4f));
        sprite(w, x, y + u * 0.3f * size, z, half, POOF + (int) (u * 8), DebrisRenderer.lightAt(level, x, y, z));
    }

    /** The spark at a lit fuse's tip, from a row of tip x, y, z, motion x, y, z, age, fuse and seed. */
    static void fuse(Writer w, double[] row) {
        float age = (float) row[6], left = (float) row[7];
        // It flickers through its 8 frames and grows as the fuse burns down.
        float half = 0.12f + 0.04f * (float) Math.sin(age * 3) + 0.1f * smooth(1 - left / 80);
        sprite(w, row[0], row[1] + half / 2, row[2], half, SPARK + Math.floorMod((long) (age * 2) + (long) row[8], 8), FULL);
    }

    /** One cell of the sheet facing the camera, centred at (x, y, z), 2 × half wide. */
    private static void sprite(Writer w, double x, double y, double z, float half, int cell, int light) {
        if (half > 0) put(w, x, y, z, new Vector3f(w.right).mul(half), new Vector3f(w.up).mul(half), cell, light);
    }

    /** One cell of the sheet spanning (x, y, z) ± a ± b, faded near the camera. */
    private static void put(Writer w, double x, double y, double z, Vector3f a, Vector3f b, int cell, int light) {
        float k = w.nearFade(x, y, z);
        if (k <= 0) return;
        float u0 = cell % COLS / (float) COLS, v0 = cell / COLS / (float) ROWS;
        w.quad((float) (x - w.cx), (float) (y - w.cy), (float) (z - w.cz), a.mul(k), b.mul(k),
            u0, v0, u0 + 1f / COLS, v0 + 1f / ROWS, -1, light);
    }
}
