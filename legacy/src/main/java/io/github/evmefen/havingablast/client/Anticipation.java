package io.github.evmefen.havingablast.client;

import java.util.Arrays;
import java.util.IdentityHashMap;

import net.minecraft.class_1541;
import net.minecraft.class_2338;
import net.minecraft.class_2530;
import net.minecraft.class_4587;
import net.minecraft.class_638;
import net.minecraft.class_765;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Idle character for a primed TNT: squash, hops, bloat, shake and the white flash,
 * all read off the remaining fuse every frame. Also holds the creeper swelling pose.
 */
public final class Anticipation {

    // --- beats ---
    static final float NERVES = 70f;                  // fuse where the nerves switch on
    /**
     * BEAT_AT has one more entry than BEAT_K and HOP_H, because beat i runs from BEAT_AT[i] down
     * to BEAT_AT[i + 1]. Fuse 64 falls in beat 0 (68 to 59), at u = (68 - 64) / 9 ≈ 0.44.
     */
    static final float[] BEAT_AT = {68, 59, 50, 42, 34};
    static final float[] BEAT_K  = {0.75f, 0.90f, 1.05f, 1.15f};
    static final float[] HOP_H   = {0.10f, 0.14f, 0.19f, 0.24f};
    /**
     * Keyframes over beat progress u in 0..1. Squash starts and ends at 0, so consecutive beats
     * join without a jump.
     */
    static final float[] BEAT_U  = {0, 0.20f, 0.39f, 0.54f, 0.67f, 0.84f, 0.93f, 1f};
    static final float[] BEAT_SQ = {0, -0.16f, 0.19f, 0.03f, 0.11f, -0.16f, 0.05f, 0};

    /**
     * Keyed by ticks since fuse 34. The last values (fat 0.30, squash -0.11) equal the start of
     * the closing ramp in tnt, so the handover at t = 28 is continuous.
     */
    static final float[] GULP_T   = {0, 6, 9.5f, 15.5f, 19, 24.5f, 28};
    static final float[] GULP_FAT = {0, 0.17f, 0.09f, 0.29f, 0.19f, 0.41f, 0.30f};
    static final float[] GULP_SQ  = {0, 0.09f, -0.07f, 0.11f, -0.09f, 0.13f, -0.11f};

    /**
     * Keyed by 80 - fuse. The last key, 80, is where flash switches to a constant 1.
     */
    static final float[] GLOW_T = {0, 4, 9, 15, 20, 25, 29, 34, 38, 43, 46, 52, 55.5f, 61.5f, 65, 70.5f, 74, 75, 80};
    static final float[] GLOW   = {0, .18f, 0, .20f, .01f, .22f, .02f, .25f, .03f, .28f, .04f, .32f, .08f, .38f, .14f, .46f, .28f, .34f, 1};
    /**
     * Keyed by ticks since the TNT was first shown.
     */
    static final float[] POP_T  = {0, 1.1f, 2.8f, 5.0f, 7.0f};
    static final float[] POP_SQ = {0, -0.20f, 0.22f, 0.05f, 0};

    /**
     * Read once when the class loads; changing the property later has no effect.
     */
    private static final boolean TRACE = "fuse".equals(System.getProperty("havingablast.demo.scenes"));

    /** Per-frame pose inputs and results for one primed TNT. */
    static final class Lit {
        double x, y, z;              // interpolated render position this frame
        double tx, ty, tz;           // world position of the top of the posed model
        float dx, dy, dz, dyPrev, partial, age, shown, fuse, raw, sinceLand, impact;
        boolean ground, tip, stale;
        int seed;
        int light = -1;              // sampled world light, or -1 when not sampled
    }

    /** This frame's TNT poses, keyed by entity. */
    static final IdentityHashMap<Object, Lit> LIT = new IdentityHashMap<>();
    /** The same poses, keyed by the render state object passed to {@code capture}. */
    static final IdentityHashMap<Object, Lit> BY_STATE = new IdentityHashMap<>();

    static Lit cur;

    private static final Quaternionf Q = new Quaternionf();
    private static final Vector3f V = new Vector3f();

    private Anticipation() {}

    /**
     * Captures the frame's pose inputs for a primed TNT and registers them by entity
     * and, if given, by render state. Returns null when the mod's visuals are off.
     */
    public static Lit capture(Object state, class_1541 entity, float partial, float age) {
        if (!BlastClient.visuals()) return null;
        if (LIT.size() > 4096) {   // never drained: drop everything rather than grow without bound
            LIT.clear();
            BY_STATE.clear();
        }
        var lit = new Lit();
        TntMotion motion = (TntMotion) entity;
        // Linear blend of the two positions by partial. Partial 0 gives field_6014's value,
        // partial 1 gives method_23317's.
        lit.x = entity.field_6014 + (entity.method_23317() - entity.field_6014) * partial;
        lit.y = entity.field_6036 + (entity.method_23318() - entity.field_6036) * partial;
        lit.z = entity.field_5969 + (entity.method_23321() - entity.field_5969) * partial;
        // Whole-tick displacement, not scaled by partial.
        lit.dx = (float) (entity.method_23317() - entity.field_6014);
        lit.dy = (float) (entity.method_23318() - entity.field_6036);
        lit.dz = (float) (entity.method_23321() - entity.field_5969);
        lit.dyPrev = motion.havingablast$dyPrev();
        lit.partial = partial;
        lit.age = age;
        float bang = motion.havingablast$bang(partial);
        // With method_6969 at 40 and partial 0.25 this is 40.75.
        lit.raw = entity.method_6969() - partial + 1;
        // A NaN from bang means no value is available, so the fuse falls back to raw.
        lit.fuse = Float.isNaN(bang) ? lit.raw : bang - (entity.field_6012 + partial) + 1;
        lit.ground = entity.method_24828();
        lit.sinceLand = entity.field_6012 + partial - motion.havingablast$landTick() - 1;
        lit.impact = motion.havingablast$impact();
        lit.seed = entity.method_5628();
        // Light is sampled only in the first three ticks and only on a class_638 level. Otherwise
        // it stays -1, and light() passes values through unchanged.
        if (entity.field_6012 <= 2 && entity.method_37908() instanceof class_638 level) {
            lit.light = Compat.worldLight(level, class_2338.method_49637(entity.method_23317(),
                    entity.method_23318() + 1.2, entity.method_23321()));
        }
        // Freshly primed TNT still standing inside a TNT block is hidden briefly.
        boolean blocked = entity.field_6012 < 6 && entity.method_37908()
                .method_8320(entity.method_24515()).method_26204() instanceof class_2530;
        // Stale for the 0.6 age units after blockedAt.
        lit.stale = age - motion.havingablast$blockedAt(blocked, age) < 0.6f;
        // While stale, shown keeps its default 0. The max keeps it non-negative.
        if (!lit.stale) lit.shown = Math.max(0f, age - motion.havingablast$seen(age));
        // Both maps hold the same Lit instance, so tnt() writes are seen through either key.
        LIT.put(entity, lit);
        if (state != null) BY_STATE.put(state, lit);
        return lit;
    }

    /** Makes the pose captured for this render state current, or clears it if none. */
    public static void begin(Object state) {
        // A null result makes every pose method below a no-op.
        cur = BY_STATE.get(state);
    }

    /** Captures at draw time and makes the result current (keyed only by the entity). */
    public static void begin(class_1541 entity, float partial) {
        // Passing no state keeps this pose out of BY_STATE.
        cur = capture(null, entity, partial, entity.field_6012 + partial);
    }

    /** Raises the given packed light to at least the light sampled at capture. */
    public static int light(int light) {
        // Block and sky components are maxed separately, so neither channel can get darker.
        return cur != null && cur.light >= 0
                ? class_765.method_23687(
                        Math.max(class_765.method_24186(light), class_765.method_24186(cur.light)),
                        Math.max(class_765.method_24187(light), class_765.method_24187(cur.light)))
                : light;
    }

    /** Flash strength for the next {@code whiteness} call; -1 when unset. */
    private static float glow = -1f;

    /**
     * Whether the white flash is shown for the current pose; with a pose it is always
     * shown and its strength follows the glow curve.
     */
    public static boolean flash(boolean lit) {
        if (cur == null) return lit;
        // Fuse 80 or more gives x <= 0 and glow 0. Fuse 0 or less gives full glow 1.
        float x = 80f - cur.fuse;
        glow = x >= 80f ? 1f : curve(x, GLOW_T, GLOW);
        return true;
    }

    /** Scales the vanilla white overlay progress by the pending glow, then resets it. */
    public static float whiteness(float vanilla) {
        // The glow is consumed once; a second call without flash returns vanilla unchanged.
        float g = glow;
        glow = -1f;
        return g < 0f ? vanilla : vanilla * g;
    }

    /** Whether the current pose must not be drawn at all. */
    public static boolean hidden() {
        return cur != null && cur.stale;
    }

    /** Whether a pose is current. */
    public static boolean posed() { return cur != null; }

    /**
     * Returns this frame's posed TNT as {@code [tx, ty, tz, dx, dy, dz, age, fuse, seed]},
     * only those {@code tnt} actually posed, then clears all poses.
     */
    static double[][] drain() {
        // Clearing cur stops a drained pose from being applied on the next frame.
        cur = null;
        if (LIT.isEmpty()) { BY_STATE.clear(); return NONE; }
        double[][] out = new double[LIT.size()][];
        int n = 0;
        // Poses captured but never run through tnt() have tip false and are dropped here.
        for (Lit lit : LIT.values())
            if (lit.tip) out[n++] = new double[]{lit.tx, lit.ty, lit.tz, lit.dx, lit.dy, lit.dz, lit.age, lit.fuse, lit.seed};
        LIT.clear();
        BY_STATE.clear();
        return n == out.length ? out : Arrays.copyOf(out, n);
    }

    private static final double[][] NONE = new double[0][];

    // --- curve helpers ---

    static float clamp01(float x) { return x < 0 ? 0 : x > 1 ? 1 : x; }

    /**
     * Smoothstep, for example 0.25 becomes 0.15625 and 0.5 stays 0.5.
     */
    static float smooth(float x) { x = clamp01(x); return x * x * (3 - 2 * x); }

    /** 0 above NERVES, rising to 1 sixty ticks later, squared. */
    static float panic(float fuse) {
        // Fuse 40 gives p = 0.5, which returns 0.25. Fuse 10 or below returns 1.
        float p = clamp01((NERVES - fuse) / 60f);
        return p * p;
    }

    /**
     * at must ascend and match v in length. Values hold flat outside the range and ease between
     * keys.
     */
    static float curve(float x, float[] at, float[] v) {
        if (x <= at[0]) return v[0];
        for (int i = 1; i < at.length; i++)
            if (x < at[i])
                return v[i - 1] + (v[i] - v[i - 1]) * smooth((x - at[i - 1]) / (at[i] - at[i - 1]));
        return v[v.length - 1];
    }

    /** Damped wobble after landing, faded in and out over ten ticks. */
    static float jelly(float t, float k) {
        // Returns 0 outside (0, 10) or for non-positive k. It ramps in over 0.7 ticks and fades
        // over the last 2.
        if (t <= 0 || t >= 10 || k <= 0) return 0;
        return k * 1.9f * (float) (Math.exp(-t / 2.4) * Math.sin(t * 1.05)) * smooth(t / 0.7f) * smooth((10 - t) / 2f);
    }

    // --- the pose ---

    /**
     * Applies the current pose to the matrix stack: offset, rock, squash/stretch and
     * bloat, pivoting at the bottom of the block, and records the model's top position.
     */
    public static void tnt(class_4587 ps) {
        Lit lit = cur;
        if (lit == null) return;
        float fuse = lit.fuse;
        float age = lit.age;
        // Fractional multiple of 0.618034 scaled to about 2π. Negative ids give a negative phase,
        // which is still valid.
        float ph = lit.seed * 0.618034f % 1f * 6.2832f;   // per-entity phase from its id

        // Motion eases in over three ticks after the TNT is first seen.
        float shown = lit.shown;
        float in = smooth(shown / 3f);
        float speed = Math.abs(lit.dyPrev + (lit.dy - lit.dyPrev) * lit.partial);
        // Speed 0.07 or less keeps full standing; 0.15 or more removes it.
        float standing = in * (1f - smooth((speed - 0.07f) / 0.08f));   // fades out while moving vertically

        float sq = 0f, fat = 0f, oy = 0f;

        // Pop on appearance.
        sq += curve(shown, POP_T, POP_SQ);
        // Stretch with vertical speed, eased in after the pop.
        sq += Math.min(0.18f, Math.max(0f, speed - 0.03f) * 1.2f) * smooth((shown - 4f) / 3f);
        // Landing wobble.
        sq -= jelly(lit.sinceLand, Math.min(0.18f, lit.impact * 1.1f));

        // Beats with hops between the fuse marks.
        for (int i = 0; i < BEAT_K.length; i++) {
            // Only fuse in (BEAT_AT[i + 1], BEAT_AT[i]] drives beat i. Above 68 or at 34 and
            // below, no beat plays.
            if (fuse > BEAT_AT[i] || fuse <= BEAT_AT[i + 1]) continue;
            float u = (BEAT_AT[i] - fuse) / (BEAT_AT[i] - BEAT_AT[i + 1]);
            sq += standing * BEAT_K[i] * curve(u, BEAT_U, BEAT_SQ);
            // Airborne for u from 0.3 to 0.77, peaking at HOP_H[i] when u ≈ 0.535.
            float air = (u - 0.3f) / 0.47f;   // parabolic hop during the middle of the beat
            if (air > 0f && air < 1f) oy += standing * HOP_H[i] * 4f * air * (1f - air);
        }

        // Gulps and bloat over the last 34 ticks.
        if (fuse < 34f) {
            float t = 34f - fuse;
            if (t < 28f) {
                fat = curve(t, GULP_T, GULP_FAT);
                sq += in * curve(t, GULP_T, GULP_SQ);
            } else if (fuse > 0f) {
                // Over the last 6 ticks fat rises from 0.30 to 0.60 and squash from -0.11 to 0.12.
                float u = (t - 28f) / 6f;
                fat = 0.30f + 0.30f * u * u;
                sq += in * (-0.11f + 0.23f * u * u * u);
            } else {
                // Past zero, fat approaches 0.75 and squash 0.24. At fuse 0 this matches the
                // ramp's end.
                float more = 1f - (float) Math.exp(fuse / 1.5f);
                fat = 0.60f + 0.15f * more;
                sq += in * (0.12f + 0.12f * more);
            }
            fat *= in;
        }

        // Nerves: horizontal jitter growing with panic.
        float p = panic(fuse);
        // Jitter ranges from 0.002 idle to 0.032 at full panic.
        float amp = in * (0.002f + 0.030f * p);
        float ox = amp * (float) (0.65 * Math.sin(age * 2.1 + ph) + 0.35 * Math.sin(age * 1.45 + ph * 1.7));
        float oz = amp * (float) (0.65 * Math.sin(age * 1.85 + ph * 2.3) + 0.35 * Math.sin(age * 1.3 + ph * 0.6));

        // Rocking: 0.5 degrees idle, up to 6.5 degrees at full panic.
        float rock = in * (float) Math.toRadians(0.5 + 6f * p);
        float rx = rock * (float) Math.sin(age * 1.55 + ph * 1.3);
        float rz = rock * (float) Math.sin(age * 1.25 + ph * 0.9);

        // Squash 0.2 with no fat gives sy 1.2 and sxz 0.9: taller, and narrower by half as much.
        float sy = (1f + sq) * (1f + 0.75f * fat);
        float sxz = (1f - 0.5f * sq) * (1f + fat);
        oy += 0.5f * sxz * (Math.abs((float) Math.sin(rx)) + Math.abs((float) Math.sin(rz)));  // lift so a tilted corner stays above ground

        // Keep this order. The point half a block below the incoming origin maps only to the
        // offsets, so tilt and scale pivot at the model's bottom.
        ps.method_46416(ox, oy - 0.5f, oz);
        Q.identity().rotateX(rx).rotateZ(rz);
        ps.method_49278(Q, 0f, 0f, 0f);
        ps.method_22905(sxz, sy, sxz);
        ps.method_46416(0f, 0.5f, 0f);

        // Top of the posed model in world space.
        Q.transform(V.set(0f, sy, 0f));
        lit.tx = lit.x + ox + V.x;
        lit.ty = lit.y + oy + V.y;
        lit.tz = lit.z + oz + V.z;
        // Marks this pose for drain().
        lit.tip = true;

        if (TRACE)
            System.out.println("[habpose] " + System.nanoTime() + " " + age + " " + fuse + " " + lit.raw + " "
                    + sy + " " + sxz + " " + (lit.y + oy) + " " + ox + " " + rx);
    }

    /**
     * Creeper swelling: widens and shivers as it swells, then narrows and stretches
     * in the last fifth.
     */
    public static void creeper(float swelling, float ageInTicks, class_4587 ps) {
        float clamped = Math.max(0f, Math.min(1f, swelling));
        float fill = clamped * clamped * (3f - 2f * clamped);
        // Shiver frequency rises with swelling, and amplitude reaches 6% at full swell.
        float shiver = 1f + (float) Math.sin(ageInTicks * (2.2f + 2.6f * clamped)) * 0.060f * clamped * clamped;
        float wide = 1f + 0.70f * fill;
        float tall = 1f + 0.12f * fill;
        if (clamped > 0.8f) {
            // k goes 0 to 1, squared, over the last fifth. At full swell wide is 1.52 and tall
            // 1.40.
            float k = (clamped - 0.8f) / 0.2f;
            k *= k;
            wide -= 0.180f * k;
            tall += 0.280f * k;
        }
        // Width is multiplied and height divided by shiver, so the shiver reads as a squash rather
        // than a uniform grow.
        ps.method_22905(wide * shiver, tall / shiver, wide * shiver);
    }
}
