package io.github.evmefen.havingablast.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.github.evmefen.havingablast.Config;
import io.github.evmefen.havingablast.HavingABlast;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_638;
import net.minecraft.class_765;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The selectable explosion looks. "classic" and "vanilla" draw no sheet; any other id loads
 * assets/havingablast/textures/fx/style_<id>.png with a JSON describing its grid and frame
 * timing, plus optional "above", "wave" and "puff" sheets.
 */
public final class Styles {
    public static final String[] IDS = {"halo", "classic", "vanilla"};
    public static final String[] NAMES = {"Smoke Halo", "Classic", "Vanilla"};

    /** -Dhavingablast.style=<id> overrides the config. */
    static final String FORCED = System.getProperty("havingablast.style", "");

    private static final Map<String, Sheet> SHEETS = new HashMap<>();

    /** Elevation in degrees above which a blast switches to the from-above picture, the one below
     * which it switches back, and the most a side picture leans. */
    private static final float ABOVE = 44f;
    private static final float BACK = 38f;
    private static final float MAX_LEAN = 30f;
    /** How many rays probe around a blast to see whether it lies on open ground, and how many
     * of them must stay clear. */
    private static final int PROBES = 16;
    private static final int OPEN = PROBES * 3 / 4;

    /** Seconds after which no puffs are drawn, and after which the flat wave stops once a style
     * has puffs, seen from the side or from above. */
    static final float PUFFS_GONE = 8.75f;
    static final float FLAT_FROM_SIDE = 2.5f;
    static final float FLAT_FROM_ABOVE = 4.4f;

    private Styles() {
    }

    static final class Sheet {
        // camera-facing side picture
        class_2960 tex;
        class_1921 type;
        int w, h, cols;
        float texW, texH;
        float ax, ay;
        float ppb;
        float glow;
        float top;
        float[] start;
        // from-above picture ("top")
        class_2960 topTex;
        class_1921 topType;
        int tw, th, tcols;
        float topTexW, topTexH;
        float tax, tay;
        float[] lift;
        // ground wave, painted flat on the terrain
        class_2960 waveTex;
        class_1921 waveType;
        int ww, wh, wcols;
        float waveTexW, waveTexH;
        float wax, way;
        float[] waveStart;
        float[] reach;
        // puffs spread along the wave front
        class_2960 puffTex;
        class_1921 puffType;
        int pw, ph, pcols;
        int variants, stages;
        float puffTexW, puffTexH;
        float total;
    }

    /** Style id -> index into IDS, 0 for an unknown id. */
    public static int index(String id) {
        for (int i = 0; i < IDS.length; i++) {
            if (IDS[i].equals(id)) return i;
        }
        // An unknown or null id selects the first style.
        return 0;
    }

    /** The style id in force; an unknown id falls back to the first style. */
    static String current() {
        // The system property wins over the config whenever it is set and not empty.
        String want = FORCED.isEmpty() ? Config.get().style : FORCED;
        return IDS[index(want)];
    }

    static boolean vanilla() {
        return "vanilla".equals(current());
    }

    /** The sheet to draw with, loaded once per id and kept; null when none should be drawn. */
    static Sheet sheet() {
        String id = current();
        if ("classic".equals(id) || "vanilla".equals(id)) return null;
        // containsKey rather than a null check, because a failed load stores null; the id is then
        // never retried and keeps drawing as classic.
        if (!SHEETS.containsKey(id)) {
            SHEETS.put(id, load(id));
        }
        return SHEETS.get(id);
    }

    static boolean active() {
        return sheet() != null;
    }

    private static Sheet load(String id) {
        String base = "/assets/havingablast/textures/fx/style_" + id;
        try (InputStream png = Styles.class.getResourceAsStream(base + ".png");
             InputStream js = Styles.class.getResourceAsStream(base + ".json")) {
            if (png == null || js == null) {
                throw new IllegalStateException("missing " + base);
            }
            JsonObject o = JsonParser.parseReader(new InputStreamReader(js, StandardCharsets.UTF_8)).getAsJsonObject();
            Sheet s = new Sheet();
            s.w = o.get("w").getAsInt();
            s.h = o.get("h").getAsInt();
            s.cols = o.get("cols").getAsInt();
            JsonArray ticks = o.getAsJsonArray("ticks");
            JsonArray anchor = o.getAsJsonArray("anchor");
            // start[0] stays 0 and each entry adds one frame's ticks, so start holds one more
            // entry than there are frames and its last entry is the total play time.
            s.start = new float[ticks.size() + 1];
            for (int i = 0; i < ticks.size(); i++) {
                s.start[i + 1] = s.start[i] + ticks.get(i).getAsFloat();
            }
            s.total = s.start[ticks.size()];
            s.ax = anchor.get(0).getAsFloat();
            s.ay = anchor.get(1).getAsFloat();
            s.ppb = o.get("ppb").getAsFloat();
            s.glow = o.get("glow").getAsFloat();
            // Without "top", the picture's height counts from its first pixel row.
            s.top = o.has("top") ? o.get("top").getAsFloat() : 0f;
            class_1011 img = class_1011.method_4309(png);
            // Kept as floats so the texture coordinate divisions stay in floating point.
            s.texW = img.method_4307();
            s.texH = img.method_4323();
            s.tex = id("fx/style_" + id);
            s.type = texture(s.tex, img);
            if (o.has("above")) {
                loadAbove(s, id, base, o.getAsJsonObject("above"));
            }
            if (o.has("wave")) {
                loadWave(s, id, base, o.getAsJsonObject("wave"));
            }
            if (o.has("puff")) {
                loadPuff(s, id, base, o.getAsJsonObject("puff"));
            }
            return s;
        } catch (Exception e) {
            HavingABlast.LOG.error("Having a Blast: cannot load explosion style {}, using the classic one", id, e);
            return null;
        }
    }

    private static void loadAbove(Sheet s, String id, String base, JsonObject o) throws Exception {
        try (InputStream png = Styles.class.getResourceAsStream(base + "_top.png")) {
            if (png == null) throw new IllegalStateException("missing " + base + "_top.png");
            s.tw = o.get("w").getAsInt();
            s.th = o.get("h").getAsInt();
            s.tcols = o.get("cols").getAsInt();
            s.tax = o.getAsJsonArray("anchor").get(0).getAsFloat();
            s.tay = o.getAsJsonArray("anchor").get(1).getAsFloat();
            JsonArray lift = o.getAsJsonArray("lift");
            s.lift = new float[lift.size()];
            for (int i = 0; i < lift.size(); i++) {
                s.lift[i] = lift.get(i).getAsFloat();
            }
            class_1011 img = class_1011.method_4309(png);
            s.topTexW = img.method_4307();
            s.topTexH = img.method_4323();
            s.topTex = id("fx/style_" + id + "_top");
            s.topType = texture(s.topTex, img);
        }
    }

    private static void loadWave(Sheet s, String id, String base, JsonObject o) throws Exception {
        try (InputStream png = Styles.class.getResourceAsStream(base + "_wave.png")) {
            if (png == null) throw new IllegalStateException("missing " + base + "_wave.png");
            s.ww = o.get("w").getAsInt();
            s.wh = o.get("h").getAsInt();
            s.wcols = o.get("cols").getAsInt();
            s.wax = o.getAsJsonArray("anchor").get(0).getAsFloat();
            s.way = o.getAsJsonArray("anchor").get(1).getAsFloat();
            JsonArray ticks = o.getAsJsonArray("ticks");
            JsonArray reach = o.getAsJsonArray("reach");
            s.waveStart = new float[ticks.size() + 1];
            for (int i = 0; i < ticks.size(); i++) {
                s.waveStart[i + 1] = s.waveStart[i] + ticks.get(i).getAsFloat();
            }
            s.reach = new float[reach.size()];
            for (int i = 0; i < reach.size(); i++) {
                s.reach[i] = reach.get(i).getAsFloat();
            }
            class_1011 img = class_1011.method_4309(png);
            s.waveTexW = img.method_4307();
            s.waveTexH = img.method_4323();
            s.waveTex = id("fx/style_" + id + "_wave");
            s.waveType = texture(s.waveTex, img);
        }
    }

    private static void loadPuff(Sheet s, String id, String base, JsonObject o) throws Exception {
        try (InputStream png = Styles.class.getResourceAsStream(base + "_puff.png")) {
            if (png == null) throw new IllegalStateException("missing " + base + "_puff.png");
            s.pw = o.get("w").getAsInt();
            s.ph = o.get("h").getAsInt();
            s.pcols = o.get("cols").getAsInt();
            s.variants = o.get("variants").getAsInt();
            s.stages = o.get("stages").getAsInt();
            class_1011 img = class_1011.method_4309(png);
            s.puffTexW = img.method_4307();
            s.puffTexH = img.method_4323();
            s.puffTex = id("fx/style_" + id + "_puff");
            s.puffType = texture(s.puffTex, img);
        }
    }

    private static class_2960 id(String path) {
        return class_2960.method_60655("havingablast", path);
    }

    private static class_1921 texture(class_2960 tex, class_1011 img) {
        class_310.method_1551().method_1531().method_4616(tex, new class_1043(img));
        return class_1921.method_23576(tex);
    }

    /** The frame showing at {@code t} seconds, for a timing table of cumulative tick boundaries. */
    static int frame(float[] start, float t) {
        int f = 0;
        // Stops at the last frame, index start.length - 2, so a time past the end holds the last
        // frame. Example: ticks [2, 3] give start [0, 2, 5]; t = 1 gives 0, t = 2 gives 1, t = 9
        // still gives 1.
        while (f + 1 < start.length - 1 && start[f + 1] <= t) {
            f++;
        }
        return f;
    }

    private static boolean drawable(Sheet s, Blast b, float now, double cx, double cy, double cz) {
        if (Float.isNaN(b.t0) || b.fx == null || b.fx.water) return false;
        float t = now - b.t0;
        // A NaN t0 means the blast has not started; blasts in water or beyond 192 blocks are not
        // drawn.
        return t >= 0f && t < s.total && b.center.method_1028(cx, cy, cz) <= 192f * 192f;
    }

    /** Ground height under the blast; half a block under its centre when it has no ground. */
    private static double ground(Blast b) {
        return b.fx.ground ? b.fx.groundY : b.center.field_1351 - 0.5;
    }

    /** Degrees the eye is raised above the blast's ground, seen from its horizontal distance. */
    private static float elevation(Blast b, double cx, double cy, double cz) {
        double dx = b.center.field_1352 - cx;
        double dz = b.center.field_1350 - cz;
        // The eye is measured against a point 1.5 blocks above the blast's ground.
        return (float) Math.toDegrees(Math.atan2(cy - ground(b) - 1.5, Math.sqrt(dx * dx + dz * dz)));
    }

    static void submit(float now, Quaternionf rot, double cx, double cy, double cz,
                       class_4587 ps, class_4597 c, class_638 level) {
        Sheet s = sheet();
        if (s == null) return;
        boolean side = false;
        boolean above = false;
        for (Blast b : Blasts.blasts) {
            if (!drawable(s, b, now, cx, cy, cz)) continue;
            // Hysteresis on the side/above pick, so a viewer near the threshold angle does not
            // flip between the two pictures every frame.
            b.fromAbove = s.topType != null
                    && elevation(b, cx, cy, cz) > (b.fromAbove ? 38f : 44f);
            if (b.fromAbove) {
                above = true;
            } else {
                side = true;
            }
        }
        if (s.waveType != null) {
            // ground wave first, then the pictures
            wave(s, now, rot, cx, cy, cz, ps, c, level);
        }
        if (side) {
            batch(s, false, now, rot, cx, cy, cz, ps, c, level);
        }
        if (above) {
            batch(s, true, now, rot, cx, cy, cz, ps, c, level);
        }
    }

    /**
     * Whether the blast lies on open ground: rays 4 to 8 blocks out, 1.2 blocks above the ground,
     * at least OPEN of them clear of collision shapes. The answer is cached in the blast.
     */
    private static boolean open(Blast b, class_638 level) {
        // b.open is 0 until probed, then 1 for open or -1 for enclosed, so the probing runs once
        // per blast.
        if (b.open == 0) {
            int clear = 0;
            class_2338.class_2339 p = new class_2338.class_2339();
            for (int i = 0; i < PROBES; i++) {
                double angle = Math.PI * 2 * i / PROBES;
                boolean hit = false;
                // Each ray samples every 0.8 blocks from 4 out to 8 and stops at the first sample
                // with a collision shape.
                for (double d = 4; d <= 8 && !hit; d += 0.8) {
                    p.method_10102(b.center.field_1352 + Math.cos(angle) * d,
                            b.fx.groundY + 1.2,
                            b.center.field_1350 + Math.sin(angle) * d);
                    hit = !level.method_8320(p).method_26220(level, p).method_1110();
                }
                if (!hit) clear++;
            }
            // OPEN is 16 * 3 / 4 = 12 clear rays out of 16.
            b.open = (byte) (clear >= OPEN ? 1 : -1);
        }
        return b.open > 0;
    }

    /** Whether a blast wears the ground wave: grounded, on open land, while the wave still plays. */
    private static boolean waving(Sheet s, Blast b, float now, double cx, double cy, double cz, class_638 level) {
        // The ground check must come before open(), which probes from fx.groundY; the && order
        // keeps open() from running for blasts without ground.
        return drawable(s, b, now, cx, cy, cz) && b.fx.ground
                && now - b.t0 < s.waveStart[s.waveStart.length - 1]
                && open(b, level);
    }

    /** Blocks per wave-sheet pixel, shrunk so that the wave does not reach past a viewer standing low and close. */
    private static float wavePixel(Sheet s, Blast b, int f, double cx, double cy, double cz) {
        float px = Boom.scale(b) * 0.75f / s.ppb;
        double height = cy - b.fx.groundY;
        // 6.25 is 2.5 squared: only a viewer within 2.5 blocks of the ground plane limits the
        // wave. room is the horizontal distance left outside a 2.5-block sphere around the eye.
        // Example: height 1.5 and horizontal distance 5 give room 5 - 2 = 3; a reach of 4 blocks
        // scales px by 3/4.
        if (height * height >= 6.25) return px;
        float room = (float) (Math.hypot(b.center.field_1352 - cx, b.center.field_1350 - cz)
                - Math.sqrt(6.25 - height * height));
        float reach = s.reach[f] * px;
        // A viewer inside the sphere gives room below zero, so px becomes 0; flat() and puffs()
        // then draw nothing.
        return reach > room ? px * Math.max(0f, room) / reach : px;
    }

    /** Light for the wave and its puffs: full bright, easing to the light at the blast from 1.25 s on. */
    private static int waveLight(Blast b, float t, class_638 level) {
        int raw = DebrisRenderer.lightAt(level, b.center.field_1352, b.center.field_1351 + 1, b.center.field_1350);
        int lit = Math.max(class_765.method_24186(raw), 6);
        // The easing input runs from 0 at 1.25 s to 1 at 6.25 s; lit is at least 6, so the wave
        // never goes fully dark.
        return Compat.withBlock(raw, Math.round(15 + (lit - 15) * Boom.smooth((t - 1.25f) / 5f)));
    }

    // The ground wave and, for styles that have them, its puffs.
    private static void wave(Sheet s, float now, Quaternionf rot, double cx, double cy, double cz,
                             class_4587 ps, class_4597 c, class_638 level) {
        boolean any = false;
        for (Blast b : Blasts.blasts) {
            if (waving(s, b, now, cx, cy, cz, level)) {
                any = true;
            }
        }
        // Skips the geometry call when no blast shows a wave this frame.
        if (!any) return;
        Compat.geometry(c, ps, s.waveType, (pose, vc) -> {
            long n0 = System.nanoTime();
            Boom.Writer w = new Boom.Writer(vc, pose.method_23761(),
                    pose.method_56820(0, 1, 0, new Vector3f()), rot, cx, cy, cz);
            for (Blast bl : Blasts.blasts) {
                if (waving(s, bl, now, cx, cy, cz, level)) {
                    flat(w, s, bl, now - bl.t0, level);
                }
            }
            // Time spent writing vertices is added to DebrisRenderer.spentNanos.
            DebrisRenderer.spentNanos += System.nanoTime() - n0;
        });
        if (s.puffType == null) return;
        Compat.geometry(c, ps, s.puffType, (pose, vc) -> {
            long n0 = System.nanoTime();
            Boom.Writer w = new Boom.Writer(vc, pose.method_23761(),
                    pose.method_56820(0, 1, 0, new Vector3f()), rot, cx, cy, cz);
            // at most MAX_PUFFED blasts get puffs
            int left = MAX_PUFFED;
            // Blasts get puffs in list order; later ones beyond MAX_PUFFED go without.
            for (Blast bl : Blasts.blasts) {
                if (left > 0 && drawable(s, bl, now, cx, cy, cz) && bl.fx.ground
                        && now - bl.t0 < PUFFS_GONE && open(bl, level)) {
                    puffs(w, s, bl, now - bl.t0, level);
                    left--;
                }
            }
            DebrisRenderer.spentNanos += System.nanoTime() - n0;
        });
    }

    /**
     * One wave frame laid flat just above the ground. Once a style has puffs, the wave stops
     * after FLAT_FROM_SIDE or FLAT_FROM_ABOVE seconds.
     */
    static void flat(Boom.Writer w, Sheet s, Blast bl, float t, class_638 level) {
        if (s.puffType != null
                && t >= (bl.fromAbove ? FLAT_FROM_ABOVE : FLAT_FROM_SIDE)) {
            return;
        }
        int f = frame(s.waveStart, t);
        float px = wavePixel(s, bl, f, w.cx, w.cy, w.cz);
        if (px <= 0) return;
        // a spans half the frame along x and b half along -z, so the quad lies flat; x and z move
        // its centre from the anchor.
        Vector3f a = new Vector3f(s.ww * px * 0.5f, 0, 0);
        Vector3f b = new Vector3f(0, 0, -s.wh * px * 0.5f);
        float u0 = (f % s.wcols) * s.ww / s.waveTexW;
        float v0 = (f / s.wcols) * s.wh / s.waveTexH;
        float x = (float) (bl.center.field_1352 - w.cx) + (s.ww * 0.5f - s.wax) * px;
        float z = (float) (bl.center.field_1350 - w.cz) + (s.wh * 0.5f - s.way) * px;
        // 0.02 above the ground keeps the wave from sharing the ground face's depth.
        w.quad(x, (float) (bl.fx.groundY + 0.02 - w.cy), z, a, b,
                u0, v0, u0 + s.ww / s.waveTexW, v0 + s.wh / s.waveTexH, -1, waveLight(bl, t, level));
    }

    /**
     * Reach of the wave front at {@code t} in sheet pixels: the largest reach so far, eased
     * toward the next frame's reach when that one is farther.
     */
    private static float front(Sheet s, float t) {
        float before = 0f;
        float at = 0f;
        // Bounded by reach.length as well, so a reach table shorter than the timing table is not
        // read past its end.
        for (int i = 0; i < s.reach.length && s.waveStart[i] <= t; i++) {
            before = s.waveStart[i];
            at = Math.max(at, s.reach[i]);
        }
        int next = frame(s.waveStart, t) + 1;
        // Past the last reach entry, or when the next frame is not farther, the front holds its
        // largest reach so far. Example: reach [10, 30, 20] with waveStart [0, 1, 2, 3]: t = 0.5
        // gives 20, t = 2.5 gives 30.
        if (next >= s.reach.length || s.reach[next] <= at) return at;
        float u = Math.min(1f, (t - before) / (s.waveStart[next] - before));
        return at + (s.reach[next] - at) * u;
    }

    /** Stateless hash in [0, 1) of a seed, an index and a channel. */
    private static float random(long seed, int i, int n) {
        // Each channel n gives an independent value for the same puff, so birth, life, angle,
        // radius, variant and mirroring do not correlate.
        long x = seed + i * -7046029254386353131L + n * -4417276706812531889L;
        x *= -4658895280553007687L;
        // Keeps the top 24 bits and divides by 2^24, so the result is below 1.
        return ((x ^ (x >>> 31)) >>> 40) / 16777216f;
    }

    /** Puffs per blast. */
    private static final int PUFFS = 34;

    /** Most blasts drawing puffs at once. */
    private static final int MAX_PUFFED = 24;

    /**
     * Puffs along the wave front, each born at its own time, rising a little and running
     * through the sheet's stages over its life.
     */
    static void puffs(Boom.Writer w, Sheet s, Blast bl, float t, class_638 level) {
        // Pixel size follows the wave frame at t, held at the last frame once the wave has ended,
        // so puffs keep their size after it.
        float px = wavePixel(s, bl, frame(s.waveStart, Math.min(t, s.waveStart[s.waveStart.length - 1] - 0.01f)),
                w.cx, w.cy, w.cz);
        float radius = front(s, t) * px;
        if (radius <= 0f) return;
        int light = waveLight(bl, t, level);
        float size = s.ph * Boom.scale(bl) * 0.75f / s.ppb;
        Vector3f a = new Vector3f();
        Vector3f b = new Vector3f();
        for (int i = 0; i < PUFFS; i++) {
            // Born in [0.5, 1.5) s and living [3.5, 7.25) s, every puff ends by 1.5 + 7.25 = 8.75
            // s, which equals PUFFS_GONE.
            float born = 0.5f + random(bl.seed, i, 0);
            float life = 3.5f + random(bl.seed, i, 1) * 3.75f;
            float u = (t - born) / life;
            if (u < 0f || u >= 1f) continue;
            double angle = (i + random(bl.seed, i, 2) * 0.8f) * Math.PI * 2 / PUFFS;
            float r = radius * (0.82f + 0.2f * random(bl.seed, i, 3));
            double x = bl.center.field_1352 + Math.cos(angle) * r;
            double z = bl.center.field_1350 + Math.sin(angle) * r;
            double y = bl.fx.groundY + size * (0.36f + 0.22f * u * u);
            float k = w.nearFade(x, y, z);
            if (k <= 0f) continue;
            int stage = Math.min(s.stages - 1, (int) (u * s.stages));
            int variant = (int) (random(bl.seed, i, 4) * s.variants) % s.variants;
            // Each stage cell holds all variants side by side. Example: pcols 2, variants 4, pw
            // 32, stage 3, variant 2: column 1 starts at 1 * 32 * 4 = 128 pixels, plus 2 * 32 =
            // 192.
            float u0 = (stage % s.pcols * s.pw * s.variants + variant * s.pw) / s.puffTexW;
            float v0 = (stage / s.pcols) * s.ph / s.puffTexH;
            float u1 = u0 + s.pw / s.puffTexW;
            float v1 = v0 + s.ph / s.puffTexH;
            // a quarter of them are drawn mirrored
            if (random(bl.seed, i, 5) < 0.25f) {
                float swap = u0;
                u0 = u1;
                u1 = swap;
            }
            a.set(w.right).mul(size * 0.5f * k);
            b.set(w.up).mul(size * 0.5f * k);
            w.quad((float) (x - w.cx), (float) (y - w.cy), (float) (z - w.cz),
                    a, b, u0, v0, u1, v1, -1, light);
        }
    }

    private static void batch(Sheet s, boolean above, float now, Quaternionf rot, double cx, double cy, double cz,
                              class_4587 ps, class_4597 c, class_638 level) {
        class_1921 type = above ? s.topType : s.type;
        Compat.geometry(c, ps, type, (pose, vc) -> {
            long n0 = System.nanoTime();
            Boom.Writer w = new Boom.Writer(vc, pose.method_23761(),
                    pose.method_56820(0, 1, 0, new Vector3f()), rot, cx, cy, cz);
            for (Blast bl : Blasts.blasts) {
                if (bl.fromAbove == above && drawable(s, bl, now, cx, cy, cz)) {
                    picture(w, s, bl, now - bl.t0, above, level);
                }
            }
            DebrisRenderer.spentNanos += System.nanoTime() - n0;
        });
    }

    /**
     * One blast's picture: full bright while it glows, then easing to the light at the blast,
     * with its height limited by the ceiling above the blast.
     */
    static void picture(Boom.Writer w, Sheet s, Blast bl, float t, boolean above, class_638 level) {
        int raw = DebrisRenderer.lightAt(level, bl.center.field_1352, bl.center.field_1351 + 1, bl.center.field_1350);
        int lit = Math.max(class_765.method_24186(raw), 6);
        // 15728880 is the packed light with both block and sky at 15.
        int light = t < s.glow ? 15728880
                : Compat.withBlock(raw, Math.round(15 + (lit - 15) * Boom.smooth((t - s.glow) / 6f)));
        float px = Boom.scale(bl) * 0.75f / s.ppb;
        // Free height between the blast's ground and 0.1 below its ceiling.
        double room = Boom.ceiling(bl.fx, bl, t, level) - 0.1 - ground(bl);
        if (above) {
            fromAbove(w, s, bl, frame(s.start, t), px, room, light);
        } else {
            fromSide(w, s, bl, frame(s.start, t), px, room, light);
        }
    }

    // From the side: an upright picture turned to the camera about the vertical axis.
    private static void fromSide(Boom.Writer w, Sheet s, Blast bl, int f, float px, double room, int light) {
        // horizontal part of the camera's right vector
        Vector3f side = new Vector3f(w.right.x, 0, w.right.z);
        // Fallback axes keep normalize() from dividing a zero vector into NaN.
        if (side.lengthSquared() < 1e-6f) {
            side.set(1, 0, 0);
        }
        side.normalize();
        Vector3f away = new Vector3f((float) (bl.center.field_1352 - w.cx), 0, (float) (bl.center.field_1350 - w.cz));
        if (away.lengthSquared() < 1e-6f) {
            away.set(0, 0, 1);
        }
        away.normalize();
        // lean away from the viewer as the eye rises above the blast, for styles with a top picture
        double lean = s.topType == null ? 0
                : Math.toRadians(Math.max(0, Math.min(MAX_LEAN, elevation(bl, w.cx, w.cy, w.cz) - 12)));
        // away is a unit horizontal vector, so rise stays unit length at any lean.
        Vector3f rise = new Vector3f(away).mul((float) Math.sin(lean)).add(0, (float) Math.cos(lean), 0);

        float alongSide = (s.w * 0.5f - s.ax) * px;
        float up = (s.ay - s.h * 0.5f) * px;
        double gy = ground(bl);
        float k = w.nearFade(bl.center.field_1352 + side.x * alongSide + rise.x * up,
                gy + rise.y * up,
                bl.center.field_1350 + side.z * alongSide + rise.z * up);
        if (k <= 0f) return;
        // shrink to fit under the ceiling, but not below 30%
        float high = (s.ay - s.top) * px * k * rise.y;
        if (high > room) {
            // The 0.3 floor keeps a blast under a low ceiling visible, so the picture may still
            // reach past room.
            k *= (float) Math.max(0.3, room / high);
        }
        // Offsets are scaled by k too, so the anchor point stays on the ground while the picture
        // shrinks.
        double ox = bl.center.field_1352 + (side.x * alongSide + rise.x * up) * k;
        double oy = gy + rise.y * up * k;
        double oz = bl.center.field_1350 + (side.z * alongSide + rise.z * up) * k;
        Vector3f a = new Vector3f(side).mul(s.w * px * 0.5f * k);
        Vector3f b = rise.mul(s.h * px * 0.5f * k);

        // Frames run row by row through a grid of cols columns. Example: f = 5 with 4 columns is
        // column 1, row 1.
        float u0 = (f % s.cols) * s.w / s.texW;
        float v0 = (f / s.cols) * s.h / s.texH;
        // pull the picture half a block toward the camera
        float lift = 0.5f;
        w.quad((float) (ox - w.cx) + w.toCam.x * lift,
                (float) (oy - w.cy) + w.toCam.y * lift,
                (float) (oz - w.cz) + w.toCam.z * lift,
                a, b, u0, v0, u0 + s.w / s.texW, v0 + s.h / s.texH, -1, light);
    }

    // From above: the top picture raised by the frame's lift (capped by the ceiling) and tilted
    // halfway between lying flat and facing the camera.
    private static void fromAbove(Boom.Writer w, Sheet s, Blast bl, int f, float px, double room, int light) {
        // At least 0.3 above ground even when room is smaller.
        double y = ground(bl) + Math.max(0.3, Math.min(s.lift[f] * px, room));
        float k = w.nearFade(bl.center.field_1352, y, bl.center.field_1350);
        if (k <= 0f) return;

        Vector3f n = new Vector3f((float) (w.cx - bl.center.field_1352), (float) (w.cy - y),
                (float) (w.cz - bl.center.field_1350)).normalize().add(0, 1, 0).normalize();
        Quaternionf tip = new Quaternionf().rotationTo(new Vector3f(0, 1, 0), n);
        Vector3f side = new Vector3f(w.right.x, 0, w.right.z);
        if (side.lengthSquared() < 1e-6f) {
            side.set(1, 0, 0);
        }
        side.normalize();
        Vector3f ahead = new Vector3f(side.z, 0, -side.x);
        Vector3f a = tip.transform(new Vector3f(side).mul(s.tw * px * 0.5f * k));
        Vector3f b = tip.transform(ahead.mul(s.th * px * 0.5f * k));
        // a and b are already half extents, so the anchor offset is given as a fraction in -1..1
        // of half the width and height.
        float alongA = (s.tw * 0.5f - s.tax) / (s.tw * 0.5f);
        float alongB = (s.tay - s.th * 0.5f) / (s.th * 0.5f);

        float u0 = (f % s.tcols) * s.tw / s.topTexW;
        float v0 = (f / s.tcols) * s.th / s.topTexH;
        w.quad((float) (bl.center.field_1352 - w.cx) + a.x * alongA + b.x * alongB,
                (float) (y - w.cy) + a.y * alongA + b.y * alongB,
                (float) (bl.center.field_1350 - w.cz) + a.z * alongA + b.z * alongB,
                a, b, u0, v0, u0 + s.tw / s.topTexW, v0 + s.th / s.topTexH, -1, light);
    }

}
