package io.github.evmefen.havingablast.client;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_638;

/**
 * The crater rim: the blocks beside the carved hole that are still in place, each given a short wobble.
 * There are at most {@value #MAX} of them, the nearest to the centre, each delayed by its distance from
 * the centre.
 */
final class Rim {
    /** How many rim blocks animate per blast at most. */
    static final int MAX = 48;
    /** How long a rim block wobbles after its delay. */
    static final float LIFE = 9f;

    private Rim() {}

    /**
     * Picks the rim for a hole: the uncarved solid blocks beside the carved {@link Blast#debris} whose top
     * is exposed, nearest the centre first, capped at {@link #MAX}.
     */
    static void collect(class_638 level, Blast blast) {
        // The carved set is built in full first, so a neighbour is excluded even when its own
        // debris entry comes later in the list.
        var carved = new LongOpenHashSet();
        for (Debris debris : blast.debris) {
            carved.add(debris.origin.method_10063());
        }
        var seen = new LongOpenHashSet();
        List<long[]> found = new ArrayList<>();
        var mp = new class_2338.class_2339();
        for (Debris debris : blast.debris) {
            for (class_2350 dir : class_2350.values()) {
                mp.method_25505(debris.origin, dir);
                long key = mp.method_10063();
                // A block beside several carved blocks is taken only once.
                if (carved.contains(key) || !seen.add(key)) {
                    continue;
                }
                class_2680 state = level.method_8320(mp);
                if (state.method_26215() || !state.method_26216() || !state.method_26227().method_15769()) {
                    continue;
                }
                // Only blocks with an exposed top count: nothing solid above, or the block above was carved.
                class_2338 above = mp.method_10084();
                if (level.method_8320(above).method_26216() && !carved.contains(above.method_10063())) {
                    continue;
                }
                double dist = blast.center.method_1022(class_243.method_24953(mp));
                // The distance travels as raw bits beside the key, so each candidate stays one
                // long pair until sorting. Sorting then decodes it back to a double.
                found.add(new long[] {key, Double.doubleToRawLongBits(dist)});
            }
        }
        found.sort((first, second) -> Double.compare(
                Double.longBitsToDouble(first[1]), Double.longBitsToDouble(second[1])));
        // A hole with no qualifying neighbours yields zero-length arrays, not null, so draw simply
        // loops over nothing.
        int n = Math.min(MAX, found.size());
        blast.rim = new long[n];
        blast.rimState = new class_2680[n];
        blast.rimDelay = new float[n];
        for (int i = 0; i < n; i++) {
            blast.rim[i] = found.get(i)[0];
            // The state is captured now so draw can tell whether the block has changed since.
            blast.rimState[i] = level.method_8320(class_2338.method_10092(blast.rim[i]));
            // The delay ranges from 2 to 5. At half the reach it is 2 + 0.5 * 3 = 3.5. At or
            // beyond the reach it is capped at 5.
            double dist = Double.longBitsToDouble(found.get(i)[1]);
            // A small base plus a share that grows with the distance from the centre.
            blast.rimDelay[i] = 2f + (float) Math.min(1, dist / blast.reach) * 3f;
        }
    }

    /**
     * A rim block's decaying wobble: it stretches upward while the swing is positive and outward while it
     * is negative. Scales about the centre of the block's bottom face.
     */
    static void wobble(float age, double x, double y, double z, class_4587 stack) {
        // The decay constant is LIFE / 3.75 = 2.4. By age 9, fade is exp(-3.75) ≈ 0.024, so the
        // wobble has almost died when drawing stops.
        float fade = (float) Math.exp(-age / (LIFE / 3.75f));
        float wob = (float) Math.sin(age * 1.9f) * fade;
        // The scale never drops below 1.004, so the drawn copy always encloses the real block
        // still standing underneath.
        float sy = 1.004f + 0.10f * Math.max(0, wob) + 0.04f * fade;
        float sxz = 1.004f + 0.06f * Math.max(0, -wob) + 0.03f * fade;
        // Translate first, scale second and offset last, so scaling pivots on the bottom-face
        // centre rather than a corner.
        stack.method_22904(x, y, z);
        stack.method_22905(sxz, sy, sxz);
        stack.method_46416(-0.5f, -0.002f, -0.5f);
    }

    /** The rim's draw pass: each block wobbles for {@link #LIFE} after its delay. */
    static void draw(Blast blast, float t, class_243 cam, class_4587 stack, class_4597 consumers,
            class_638 level) {
        if (blast.rim == null) {
            return;
        }
        var mp = new class_2338.class_2339();
        for (int i = 0; i < blast.rim.length; i++) {
            // u is the age since this block's own delay. Outside 0 to LIFE, the block is not
            // drawn.
            float u = t - blast.rimDelay[i];
            if (u < 0 || u > LIFE) {
                continue;
            }
            mp.method_10103(
                    class_2338.method_10061(blast.rim[i]),
                    class_2338.method_10071(blast.rim[i]),
                    class_2338.method_10083(blast.rim[i]));
            // Skip a block that has changed since the rim was picked.
            if (level.method_8320(mp) != blast.rimState[i]) {
                continue;
            }
            // Light is sampled in the block above, which collect required to be non-solid or
            // carved.
            int light = DebrisRenderer.lightAt(level,
                    mp.method_10263() + 0.5, mp.method_10264() + 1.5, mp.method_10260() + 0.5);
            // Each block gets its own push and pop, so one wobble never compounds into the next.
            stack.method_22903();
            wobble(u, mp.method_10263() + 0.5 - cam.field_1352,
                    mp.method_10264() - cam.field_1351,
                    mp.method_10260() + 0.5 - cam.field_1350, stack);
            DebrisRenderer.submitModel(Blasts.model(blast.rimState[i], level, mp),
                    stack, consumers, light, class_4608.field_21444);
            stack.method_22909();
        }
    }
}
