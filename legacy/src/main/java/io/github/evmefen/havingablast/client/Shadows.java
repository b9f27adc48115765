package io.github.evmefen.havingablast.client;

import io.github.evmefen.havingablast.HavingABlast;

import java.io.InputStream;
import java.util.Arrays;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_638;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Drop shadows under the airborne debris: a soft blob on the ground beneath each chunk. Shadows are queued
 * during a frame and then drawn as flat textured quads, with the falloff coming from {@code blob.png}'s alpha.
 */
final class Shadows {
    static final class_2960 TEX = class_2960.method_60655("havingablast", "fx/blob");
    /**
     * This is set once loading throws, so the load is not retried every frame.
     */
    static boolean failed;
    /** The render type for the blob texture, set once the texture has loaded. */
    static class_1921 type;
    /** {@code x, groundY, z, radius, alpha} per shadow, five floats each. */
    static float[] q = new float[1280];
    static int n;
    /** Reused for the ground search: one mutable cursor instead of a fresh one per candidate block. */
    static final class_2338.class_2339 MP = new class_2338.class_2339();
    static final int MAX_DROP = 12;

    private Shadows() {}

    static void begin() { n = 0; }

    /**
     * Where to place a drop shadow for a chunk at {@code y}: the top of the first collision shape found in
     * the column within {@link #MAX_DROP} blocks below it that is not above {@code y}, or
     * {@link Double#NaN} for none.
     */
    static double ground(class_638 level, double x, double y, double z) {
        int bx = (int) Math.floor(x);
        int bz = (int) Math.floor(z);
        int by = (int) Math.floor(y);
        int min = level.method_31607();
        // Starting at i = 0 includes the chunk's own block. Up to MAX_DROP + 1 blocks are checked,
        // and the search stops at the world's bottom.
        for (int i = 0; i <= MAX_DROP; i++) {
            int yy = by - i;
            if (yy < min) {
                break;
            }
            MP.method_10103(bx, yy, bz);
            class_2680 st = level.method_8320(MP);
            if (st.method_26215()) {
                continue;
            }
            class_265 shape = st.method_26220(level, MP);
            if (shape.method_1110()) {
                continue;
            }
            double top = yy + shape.method_1105(class_2350.class_2351.field_11052);
            // The 0.01 tolerance lets a chunk resting exactly on a surface still find it. A shape
            // topping out above the chunk is passed over, and the search goes on downward.
            if (top <= y + 0.01) {
                return top;
            }
        }
        return Double.NaN;
    }

    static void add(double x, double gy, double z, float radius, float alpha) {
        // Near-invisible or tiny shadows are dropped before taking a slot.
        if (alpha <= 0.02f || radius <= 0.01f) {
            return;
        }
        // The array grows before the write, so index o + 4 is always in bounds.
        if ((n * 5) + 5 > q.length) {
            q = Arrays.copyOf(q, q.length * 2);
        }
        int o = n++ * 5;
        q[o] = (float) x;
        q[o + 1] = (float) gy;
        q[o + 2] = (float) z;
        q[o + 3] = radius;
        q[o + 4] = alpha;
    }

    /** Submits every queued shadow as one quad each, and resets the queue. {@code ps} is the frame's stack. */
    static void submit(class_4587 ps, double cx, double cy, double cz, class_4597 c) {
        if (n == 0) {
            return;
        }
        if (type == null && !failed) {
            load();
        }
        // Without a texture the queue is still cleared, so it cannot grow frame after frame.
        if (type == null) {
            n = 0;
            return;
        }
        // These copies let the callback read this frame's count and array even though n is reset
        // below.
        int count = n;
        float[] values = q;
        Compat.geometry(c, ps, type, (pose, vc) -> {
            Matrix4f m = pose.method_23761();
            // A blob lying flat has one face, and that is the one pointing up.
            Vector3f nrm = pose.method_56820(0, 1, 0, new Vector3f());
            for (int i = 0; i < count; i++) {
                int o = i * 5;
                float x = (float) (values[o] - cx);
                // The small lift keeps the quad just above the ground surface so the two do not
                // fight for depth.
                float y = (float) (values[o + 1] - cy) + 0.012f;
                float z = (float) (values[o + 2] - cz);
                float r = values[o + 3];
                // Alpha 0.5 becomes 127, giving 0x7FFFFFFF. The white tint leaves the texture's
                // colour unchanged and scales only its alpha.
                int color = (((int) (values[o + 4] * 255) & 0xFF) << 24) | 0x00FFFFFF;
                // The four corners span a 2r square with UVs from 0 to 1, in a fixed winding
                // around the centre.
                vertex(vc, m, nrm, x - r, y, z - r, 0, 0, color);
                vertex(vc, m, nrm, x - r, y, z + r, 0, 1, color);
                vertex(vc, m, nrm, x + r, y, z + r, 1, 1, color);
                vertex(vc, m, nrm, x + r, y, z - r, 1, 0, color);
            }
        });
        n = 0;
    }

    /** Loads and registers the blob texture and its render type the first time it is needed. */
    static void load() {
        try (InputStream in = Shadows.class.getResourceAsStream(
                "/assets/havingablast/textures/fx/blob.png")) {
            if (in == null) {
                throw new IllegalStateException("missing blob.png");
            }
            class_1011 img = class_1011.method_4309(in);
            class_310.method_1551().method_1531().method_4616(TEX, new class_1043(img));
            type = class_1921.method_24469(TEX);
        } catch (Exception e) {
            failed = true;
            HavingABlast.LOG.error("Having a Blast: cannot load the shadow texture", e);
        }
    }

    private static void vertex(class_4588 vc, Matrix4f m, Vector3f nrm,
                               float x, float y, float z, float u, float v, int color) {
        vc.method_22918(m, x, y, z).method_39415(color).method_22913(u, v)
                .method_22922(class_4608.field_21444).method_60803(15728880)
                .method_22914(nrm.x, nrm.y, nrm.z);
    }

    /** The vanilla entity shadow option. */
    static boolean enabled() {
        return class_310.method_1551().field_1690.method_42435().method_41753();
    }
}
