package io.github.evmefen.havingablast.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Arrays;
import java.util.IdentityHashMap;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.block.TntBlock;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client-side pose and glow animation for lit TNT and swelling creepers.
 *
 * @see TntMotion
 */
public final class Anticipation {
	/** Fuse ticks left at which the panic shaking starts to build up. */
	static final float NERVES = 70F;

	// fuse-timed beats: beat boundaries, squash strength, hop height and the squash shape over one beat
	static final float[] BEAT_AT = {68F, 59F, 50F, 42F, 34F};
	static final float[] BEAT_K = {0.75F, 0.9F, 1.05F, 1.15F};
	static final float[] HOP_H = {0.10F, 0.14F, 0.19F, 0.24F};
	static final float[] BEAT_U = {0F, 0.2F, 0.39F, 0.54F, 0.67F, 0.84F, 0.93F, 1F};
	static final float[] BEAT_SQ = {0F, -0.16F, 0.19F, 0.03F, 0.11F, -0.16F, 0.05F, 0F};

	/** Terminal gulps: widening and squash keyframes over the ticks after the fuse drops below 34. */
	static final float[] GULP_T = {0F, 6F, 9.5F, 15.5F, 19F, 24.5F, 28F};
	static final float[] GULP_FAT = {0F, 0.17F, 0.09F, 0.29F, 0.19F, 0.41F, 0.30F};
	static final float[] GULP_SQ = {0F, 0.09F, -0.07F, 0.11F, -0.09F, 0.13F, -0.11F};

	/** White flash keyframes over the elapsed fuse (80 minus the ticks left). */
	static final float[] GLOW_T = {0F, 4F, 9F, 15F, 20F, 25F, 29F, 34F, 38F, 43F, 46F, 52F, 55.5F, 61.5F, 65F,
			70.5F, 74F, 75F, 80F};
	static final float[] GLOW = {0F, 0.18F, 0F, 0.20F, 0.01F, 0.22F, 0.02F, 0.25F, 0.03F, 0.28F, 0.04F, 0.32F, 0.08F,
			0.38F, 0.14F, 0.46F, 0.28F, 0.34F, 1F};
	static final float[] POP_T = {0F, 1.1F, 2.8F, 5F, 7F};
	static final float[] POP_SQ = {0F, -0.20F, 0.22F, 0.05F, 0F};
	private static final boolean TRACE = "fuse".equals(System.getProperty("havingablast.demo.scenes"));

	/** Snapshot of one primed TNT, taken when it is rendered.
	 *  The wobble phase is derived from {@link #seed}. */
	static final class Lit {
		double x, y, z;		// interpolated position
		double tx, ty, tz;	// top of the posed block
		float dx, dy, dz;
		float dyPrev;		// vertical motion of the previous tick
		float partial;		// the interpolation alpha in use
		float age;			// age in ticks including partial
		float shown;		// ticks on screen since first seen
		float fuse;			// visual ticks until the blast
		float raw;
		float sinceLand, impact;
		boolean ground;
		boolean tip, stale;
		int seed;
		int light = -1;
	}

	/** Snapshots of the current frame, keyed by entity and by render state. */
	static final IdentityHashMap<Object, Lit> LIT = new IdentityHashMap<>();
	static final IdentityHashMap<Object, Lit> BY_STATE = new IdentityHashMap<>();
	static Lit cur;

	/**
	 * These are shared scratch objects, so tnt is not safe to run concurrently.
	 */
	private static final Quaternionf Q = new Quaternionf();
	private static final Vector3f V = new Vector3f();
	private static final double[][] NONE = new double[0][];

	private Anticipation() {
	}

	public static Lit capture(Object state, PrimedTnt e, float partial, float age) {
		if (!BlastClient.visuals()) {
			return null;
		}
		// Both maps are cleared together, so no render state keeps a snapshot that LIT has
		// dropped.
		if (LIT.size() > 4096) {
			LIT.clear();
			BY_STATE.clear();
		}
		Lit l = new Lit();
		TntMotion m = (TntMotion)e;
		l.x = e.xo + (e.getX() - e.xo) * partial;
		l.y = e.yo + (e.getY() - e.yo) * partial;
		l.z = e.zo + (e.getZ() - e.zo) * partial;
		l.dx = (float)(e.getX() - e.xo);
		l.dy = (float)(e.getY() - e.yo);
		l.dz = (float)(e.getZ() - e.zo);
		l.dyPrev = m.havingablast$dyPrev();
		l.partial = partial;
		l.age = age;
		float bang = m.havingablast$bang(partial);
		// For example, fuse 40 at partial 0.25 gives 40.75. This value is used when no bang tick
		// is known (NaN).
		l.raw = e.getFuse() - partial + 1F;
		l.fuse = Float.isNaN(bang) ? l.raw : bang - (e.tickCount + partial) + 1F;
		l.ground = e.onGround();
		l.sinceLand = e.tickCount + partial - m.havingablast$landTick() - 1F;
		l.impact = m.havingablast$impact();
		l.seed = e.getId();
		if (e.tickCount <= 2 && e.level() instanceof ClientLevel level) {
			l.light = Compat.worldLight(level, BlockPos.containing(e.getX(), e.getY() + 1.2, e.getZ()));
		}
		boolean blocked = e.tickCount < 6 && e.level().getBlockState(e.blockPosition()).getBlock() instanceof TntBlock;
		// A stale snapshot keeps shown at 0, so the fade-in restarts once the entity leaves the
		// block.
		l.stale = age - m.havingablast$blockedAt(blocked, age) < 0.6F;
		if (!l.stale) {
			l.shown = Math.max(0F, age - m.havingablast$seen(age));
		}
		LIT.put(e, l);
		if (state != null) {
			BY_STATE.put(state, l);
		}
		return l;
	}

	/** Selects the snapshot captured for a render state. */
	public static void begin(Object state) {
		cur = BY_STATE.get(state);
	}

	/** Captures the entity and selects its snapshot directly. */
	public static void begin(PrimedTnt e, float partial) {
		cur = capture(null, e, partial, e.tickCount + partial);
	}

	/** Raises the packed light to at least the block and sky light sampled when the TNT appeared. */
	public static int light(int light) {
		Lit l = cur;
		// A light of -1 means none was sampled in the first ticks.
		if (l == null || l.light < 0) {
			return light;
		}
		return LightCoordsUtil.pack(Math.max(LightCoordsUtil.block(light), LightCoordsUtil.block(l.light)),
				Math.max(LightCoordsUtil.sky(light), LightCoordsUtil.sky(l.light)));
	}

	/** Flash strength for the next {@link #whiteness} call; -1 when unset. */
	private static float glow = -1F;

	/** Forces the white flash on for a posed TNT and records its strength. */
	public static boolean flash(boolean lit) {
		if (cur == null) {
			return lit;
		}
		float s = 80F - cur.fuse;
		glow = s >= 80F ? 1F : curve(s, GLOW_T, GLOW);
		return true;
	}

	/** Scales the vanilla overlay by the recorded flash strength once, then resets it. */
	public static float whiteness(float vanilla) {
		float g = glow;
		// The strength applies to one call only, so later renders without a flash get the vanilla
		// value.
		glow = -1F;
		return g < 0F ? vanilla : vanilla * g;
	}

	/** True shortly after the entity was seen inside a TNT block. */
	public static boolean hidden() {
		return cur != null && cur.stale;
	}

	/** Whether a snapshot is selected for the current render. */
	public static boolean posed() {
		return cur != null;
	}

	/** Clears the frame's snapshots and returns the posed ones as
	 *  tip x, y, z, motion x, y, z, age, fuse and seed. */
	static double[][] drain() {
		cur = null;
		if (LIT.isEmpty()) {
			BY_STATE.clear();
			return NONE;
		}
		// The array is sized for every snapshot, but only posed ones with a recorded top are kept,
		// and it is trimmed to that count.
		double[][] out = new double[LIT.size()][];
		int n = 0;
		for (Lit l : LIT.values()) {
			if (l.tip) {
				out[n++] = new double[]{l.tx, l.ty, l.tz, l.dx, l.dy, l.dz, l.age, l.fuse, l.seed};
			}
		}
		LIT.clear();
		BY_STATE.clear();
		return n == out.length ? out : Arrays.copyOf(out, n);
	}

	static float clamp01(float x) {
		return x < 0F ? 0F : x > 1F ? 1F : x;
	}

	static float smooth(float x) {
		x = clamp01(x);
		return x * x * (3F - 2F * x);
	}

	static float panic(float f) {
		// Panic is 0 while the fuse is at 70 or more and 1 at 10 or less. For example, fuse 40
		// gives (30 / 60)^2 = 0.25.
		float p = clamp01((NERVES - f) / 60F);
		return p * p;
	}

	/** Piecewise-smooth curve through the point list.*/
	static float curve(float x, float[] at, float[] v) {
		// The keys in at must ascend and match v in length. Below the first key this returns v[0],
		// and at or past the last key it returns the last value. Smoothstep gives zero slope at
		// every key.
		if (x <= at[0]) {
			return v[0];
		}
		for (int i = 1; i < at.length; i++) {
			if (x < at[i]) {
				return v[i - 1] + (v[i] - v[i - 1]) * smooth((x - at[i - 1]) / (at[i] - at[i - 1]));
			}
		}
		return v[v.length - 1];
	}

	/** Damped wobble after landing; zero outside the first 10 ticks after it. */
	static float jelly(float t, float k) {
		// The two smoothstep factors fade in over 0.7 ticks and out over the last 2 ticks, so the
		// wobble is continuous at 0 and at 10.
		if (t <= 0F || t >= 10F || k <= 0F) {
			return 0F;
		}
		return k * 1.9F * (float)(Math.exp(-t / 2.4) * Math.sin(t * 1.05))
				* smooth(t / 0.7F) * smooth((10F - t) / 2F);
	}

	/** Applies squash, hops, shaking and the final swell for the selected TNT and records its top. */
	public static void tnt(PoseStack ps) {
		Lit l = cur;
		if (l == null) {
			return;
		}
		float f = l.fuse;
		float a = l.age;
		// The golden-ratio fraction of the ID spreads phases, so neighbouring entities shake out
		// of step.
		float ph = (l.seed * 0.618034F) % 1F * 6.2832F;
		float s = l.shown;

		float in = smooth(s / 3F);	// fade in over the first ticks on screen
		float v = Math.abs(l.dyPrev + (l.dy - l.dyPrev) * l.partial);
		// Standing is full below a vertical speed of 0.07 and zero above 0.15.
		float standing = in * (1F - smooth((v - 0.07F) / 0.08F));	// less while moving vertically

		float sq = 0F, fat = 0F, oy = 0F;

		sq += curve(s, POP_T, POP_SQ);		// pop when first shown
		sq += Math.min(0.18F, Math.max(0F, v - 0.03F) * 1.2F) * smooth((s - 4F) / 3F);		// stretch with vertical speed
		sq -= jelly(l.sinceLand, Math.min(0.18F, l.impact * 1.1F));		// landing wobble

		for (int i = 0; i < BEAT_K.length; i++) {
			// Beat i covers fuse values in (BEAT_AT[i+1], BEAT_AT[i]], so BEAT_AT needs one more
			// entry than BEAT_K and HOP_H. For example, fuse 63.5 lies in beat 0 with u = (68 -
			// 63.5) / 9 = 0.5.
			if (f > BEAT_AT[i] || f <= BEAT_AT[i + 1]) {
				continue;
			}
			float u = (BEAT_AT[i] - f) / (BEAT_AT[i] - BEAT_AT[i + 1]);
			sq += standing * BEAT_K[i] * curve(u, BEAT_U, BEAT_SQ);
			// The hop runs only while u is between 0.3 and 0.77. The parabola 4 * air * (1 - air)
			// peaks at air 0.5, where the height equals HOP_H[i] times standing.
			float air = (u - 0.3F) / 0.47F;		// hop during the middle part of the beat
			if (air > 0F && air < 1F) {
				oy += standing * HOP_H[i] * 4F * air * (1F - air);
			}
		}

		// The phases join without jumps. At t 28 the gulps end at fat 0.30 and squash -0.11, which
		// are the start of the last-ticks formula. At fuse 0 that formula gives fat 0.60 and
		// squash 0.12, where the past-fuse branch also starts.
		if (f < 34F) {	// final swell
			float t = 34F - f;
			if (t < 28F) {	// gulps
				fat = curve(t, GULP_T, GULP_FAT);
				sq += in * curve(t, GULP_T, GULP_SQ);
			}
			else if (f > 0F) {	// last ticks: grow wider and taller
				float u = (t - 28F) / 6F;
				fat = 0.30F + 0.3F * u * u;
				sq += in * (-0.11F + 0.23F * u * u * u);
			}
			else {	// past the fuse: approach a held maximum
				// Here f is at most 0, so tension grows from 0 towards 1. Fat approaches 0.75 and
				// squash approaches 0.24 without reaching them.
				float tension = 1F - (float)Math.exp(f / 1.5F);
				fat = 0.60F + 0.15F * tension;
				sq += in * (0.12F + 0.12F * tension);
			}
			fat *= in;
		}

		float p = panic(f);
		float amp = in * (0.002F + 0.03F * p);
		float ox = amp * (float)(0.65 * Math.sin(a * 2.1 + ph) + 0.35 * Math.sin(a * 1.45 + ph * 1.7));
		float oz = amp * (float)(0.65 * Math.sin(a * 1.85 + ph * 2.3) + 0.35 * Math.sin(a * 1.3 + ph * 0.6));
		// tilt grows with panic
		float rock = in * (float)Math.toRadians(0.50 + 6F * p);
		float rx = rock * (float)Math.sin(a * 1.55 + ph * 1.3);
		float rz = rock * (float)Math.sin(a * 1.25 + ph * 0.9);

		// Squash stretches height and narrows the width by half as much. Fat widens fully but
		// raises the height only by 0.75 of it.
		float sy = (1F + sq) * (1F + 0.75F * fat);
		float sxz = (1F - 0.50F * sq) * (1F + fat);

		// lift so the tilted body does not sink into the ground
		oy += 0.5F * sxz * (Math.abs((float)Math.sin(rx)) + Math.abs((float)Math.sin(rz)));

		ps.translate(ox, oy - 0.5F, oz);
		Q.identity().rotateX(rx).rotateZ(rz);
		ps.rotateAround(Q, 0F, 0F, 0F);
		ps.scale(sxz, sy, sxz);

		// track the top of the posed block in world space
		ps.translate(0F, 0.5F, 0F);
		// The top lies sy along the rotated vertical axis.
		Q.transform(V.set(0F, sy, 0F));
		l.tx = l.x + ox + V.x;
		l.ty = l.y + oy + V.y;
		l.tz = l.z + oz + V.z;
		l.tip = true;
		if (TRACE) {
			System.out.println("[habpose] " + System.nanoTime() + " " + a + " " + f + " " + l.raw + " "
					+ sy + " " + sxz + " " + (l.y + oy) + " " + ox + " " + rx);
		}
	}

	/** Creeper swelling pose. */
	public static void creeper(float swelling, float age, PoseStack ps) {
		float f = Math.max(0F, Math.min(1F, swelling));
		float fill = f * f * (3F - 2F * f);		// smoothstep of the swelling
		float shiver = 1F + (float)Math.sin(age * (2.2F + 2.6F * f)) * 0.06F * f * f;
		float wide = 1F + 0.70F * fill;
		float tall = 1F + 0.12F * fill;
		// At full swelling the width is 1.52 and the height is 1.40.
		if (f > 0.8F) {		// near the end: narrower and taller
			float k = (f - 0.8F) / 0.2F;
			k *= k;
			wide -= 0.18F * k;
			tall += 0.28F * k;
		}
		// Shiver widens and shortens together, so the volume stays roughly the same.
		ps.scale(wide * shiver, tall / shiver, wide * shiver);
	}
}
