package io.github.evmefen.havingablast.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;

import io.github.evmefen.havingablast.Config;
import io.github.evmefen.havingablast.HavingABlast;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The interchangeable explosion styles. Each sprite style is a sheet fx/style_<id>.png described by
 * fx/style_<id>.json, with optional top-down (_top), ground wave (_wave) and ground puff (_puff) sheets.
 * The JSON's "ticks" table is the sheet's time axis: its order is the frame order, its values each
 * frame's length in ticks.
 */
public final class Styles {
    /**
     * IDS and NAMES are parallel arrays: index() gives a position in both. Halo sits at 0 because
     * it is the fallback for unknown ids.
     */
    public static final String[] IDS = {"halo", "classic", "vanilla"};
    public static final String[] NAMES = {"Smoke Halo", "Classic", "Vanilla"};

    /**
     * An empty property means the config decides. An unknown forced id still falls back to halo
     * through index().
     */
    static final String FORCED = System.getProperty("havingablast.style", "");

    private static final Map<String, Sheet> SHEETS = new HashMap<>();

    // Above this elevation (degrees) the top-down sheet is drawn instead of the side one. The hysteresis
    // band keeps the choice from flickering when the look angle hovers in the middle.
    private static final float ABOVE = 44.0f, BACK = 38.0f;
    // How far a side cloud may lean back, in degrees.
    private static final float MAX_LEAN = 30.0f;
    // Directions probed for the openness test, and how many of them must be clear.
    private static final int PROBES = 16, OPEN = 12;
    // Puffs per blast, and the most blasts that get puffs at once.
    private static final int PUFFS = 34, MAX_PUFFED = 24;
    // Ticks after which no puffs are drawn, and after which the flat wave gives way to the puffs
    // when seen from the side or from above.
    static final float PUFFS_GONE = 8.75f, FLAT_FROM_SIDE = 2.5f, FLAT_FROM_ABOVE = 4.4f;

    private Styles() {}

    /** One style's loaded sheets. Fields stay null for what a style doesn't carry. */
    static final class Sheet {
        Identifier tex, topTex, waveTex, puffTex;
        RenderType type;
        int w, h, cols;
        float texW, texH, ax, ay, ppb, glow, top, total;
        float[] start;

        RenderType topType;
        int tw, th, tcols;
        float topTexW, topTexH, tax, tay;
        float[] lift;

        RenderType waveType;
        int ww, wh, wcols;
        float waveTexW, waveTexH, wax, way;
        float[] waveStart, reach;

        RenderType puffType;
        int pw, ph, pcols, variants, stages;
        float puffTexW, puffTexH;
    }

    /** Index of a style id, or 0 (halo) for an unknown one — keeps a stale config valid. */
    public static int index(String id) {
        // A null or stale id matches nothing and lands on 0.
        for (int i = 0; i < IDS.length; i++) if (IDS[i].equals(id)) return i;
        return 0;
    }

    static String current() {
        String s = FORCED.isEmpty() ? Config.get().style : FORCED;
        return IDS[index(s)];
    }

    // The player asked for normal explosions.
    static boolean vanilla() { return "vanilla".equals(current()); }

    /**
     * The style the player asked for, or null for the classic and vanilla ones.
     *
     * A style that fails to load is also null, so the classic cloud is used instead of crashing.
     */
    static Sheet sheet() {
        String id = current();
        if ("classic".equals(id) || "vanilla".equals(id)) return null;
        // containsKey rather than get, so a style that failed to load is cached as null and is
        // tried once, not on every frame.
        if (!SHEETS.containsKey(id)) SHEETS.put(id, load(id));
        return SHEETS.get(id);
    }

    /** A sprite style is drawing. */
    static boolean active() { return sheet() != null; }

    private static Sheet load(String id) {
        String base = "/assets/havingablast/textures/fx/style_" + id;
        try (InputStream png = Styles.class.getResourceAsStream(base + ".png");
             InputStream js = Styles.class.getResourceAsStream(base + ".json")) {
            // A missing sheet or descriptor throws into the catch below, which turns it into the
            // classic cloud.
            if (png == null || js == null) throw new IllegalStateException("missing " + base);
            JsonObject o = JsonParser.parseReader(new InputStreamReader(js, StandardCharsets.UTF_8)).getAsJsonObject();
            Sheet s = new Sheet();
            s.w = o.get("w").getAsInt();
            s.h = o.get("h").getAsInt();
            s.cols = o.get("cols").getAsInt();
            JsonArray ticks = o.getAsJsonArray("ticks"), anchor = o.getAsJsonArray("anchor");
            // Running sums of the tick lengths: start[i] is when frame i begins and start[n] is
            // the end. For example, ticks [2, 3, 1] give start [0, 2, 5, 6] and total 6.
            s.start = new float[ticks.size() + 1];
            for (int i = 0; i < ticks.size(); i++) s.start[i + 1] = s.start[i] + ticks.get(i).getAsFloat();
            s.total = s.start[ticks.size()];
            s.ax = anchor.get(0).getAsFloat();
            s.ay = anchor.get(1).getAsFloat();
            s.ppb = o.get("ppb").getAsFloat();
            s.glow = o.get("glow").getAsFloat();
            s.top = o.has("top") ? o.get("top").getAsFloat() : 0f;

            NativeImage img = NativeImage.read(png);
            s.texW = img.getWidth();
            s.texH = img.getHeight();
            s.tex = id("fx/style_" + id);
            s.type = texture(s.tex, img);

            // The three extra sheets are independent; a style may carry any subset of them.
            if (o.has("above")) loadAbove(s, id, base, o.getAsJsonObject("above"));
            if (o.has("wave")) loadWave(s, id, base, o.getAsJsonObject("wave"));
            if (o.has("puff")) loadPuff(s, id, base, o.getAsJsonObject("puff"));
            return s;
        } catch (Exception e) {
            HavingABlast.LOG.error("Having a Blast: cannot load explosion style {}, using the classic one", id, e);
            return null;
        }
    }

    // Optional top-down sheet: anchor and per-frame lift in pixels.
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
            for (int i = 0; i < lift.size(); i++) s.lift[i] = lift.get(i).getAsFloat();
            NativeImage img = NativeImage.read(png);
            s.topTexW = img.getWidth();
            s.topTexH = img.getHeight();
            s.topTex = id("fx/style_" + id + "_top");
            s.topType = texture(s.topTex, img);
        }
    }

    // The ground wave: its own tick axis and a per-frame reach in pixels.
    private static void loadWave(Sheet s, String id, String base, JsonObject o) throws Exception {
        try (InputStream png = Styles.class.getResourceAsStream(base + "_wave.png")) {
            if (png == null) throw new IllegalStateException("missing " + base + "_wave.png");
            s.ww = o.get("w").getAsInt();
            s.wh = o.get("h").getAsInt();
            s.wcols = o.get("cols").getAsInt();
            s.wax = o.getAsJsonArray("anchor").get(0).getAsFloat();
            s.way = o.getAsJsonArray("anchor").get(1).getAsFloat();
            JsonArray ticks = o.getAsJsonArray("ticks"), reach = o.getAsJsonArray("reach");
            s.waveStart = new float[ticks.size() + 1];
            for (int i = 0; i < ticks.size(); i++) s.waveStart[i + 1] = s.waveStart[i] + ticks.get(i).getAsFloat();
            s.reach = new float[reach.size()];
            for (int i = 0; i < reach.size(); i++) s.reach[i] = reach.get(i).getAsFloat();
            NativeImage img = NativeImage.read(png);
            s.waveTexW = img.getWidth();
            s.waveTexH = img.getHeight();
            s.waveTex = id("fx/style_" + id + "_wave");
            s.waveType = texture(s.waveTex, img);
        }
    }

    // The ground puffs: a sheet of variants by stages, with no time axis of its own.
    private static void loadPuff(Sheet s, String id, String base, JsonObject o) throws Exception {
        try (InputStream png = Styles.class.getResourceAsStream(base + "_puff.png")) {
            if (png == null) throw new IllegalStateException("missing " + base + "_puff.png");
            s.pw = o.get("w").getAsInt();
            s.ph = o.get("h").getAsInt();
            s.pcols = o.get("cols").getAsInt();
            s.variants = o.get("variants").getAsInt();
            s.stages = o.get("stages").getAsInt();
            NativeImage img = NativeImage.read(png);
            s.puffTexW = img.getWidth();
            s.puffTexH = img.getHeight();
            s.puffTex = id("fx/style_" + id + "_puff");
            s.puffType = texture(s.puffTex, img);
        }
    }

    private static Identifier id(String path) { return Identifier.fromNamespaceAndPath("havingablast", path); }

    static RenderType texture(Identifier tex, NativeImage img) {
        Minecraft.getInstance().getTextureManager().register(tex, new DynamicTexture(() -> "havingablast fx", img));
        return RenderTypes.entityCutout(tex);
    }

    /**
     * Last frame whose start is at or before t, clamped to the last real frame. With start [0, 2,
     * 5, 6], t 5.5 and t 40 both give 2, and t below 0 gives 0. An empty axis (length 1) also
     * gives 0.
     */
    static int frame(float[] start, float t) {
        int f = 0;
        while (f + 1 < start.length - 1 && start[f + 1] <= t) f++;
        return f;
    }

    private static boolean drawable(Sheet s, Blast b, float now, double cx, double cy, double cz) {
        // A NaN t0 means the blast has no start time yet. Water blasts never get a sprite cloud.
        if (Float.isNaN(b.t0) || b.fx == null || b.fx.water) return false;
        float t = now - b.t0;
        // 36864 is 192 squared, so only blasts within 192 blocks of the camera are drawn.
        return t >= 0 && t < s.total && b.center.distanceToSqr(cx, cy, cz) <= 36864.0;
    }

    // Where the ground is under a blast: the measured surface when there is one, else half a block
    // below the centre.
    private static double ground(Blast b) { return b.fx.ground ? b.fx.groundY : b.center.y - 0.5; }

    // Degrees the camera sits above a point 1.5 over the blast's ground: 90 straight overhead, 0 level.
    private static float elevation(Blast b, double cx, double cy, double cz) {
        double dx = b.center.x - cx, dz = b.center.z - cz;
        // Directly overhead the horizontal distance is 0 and atan2 gives 90; below that point the
        // angle goes negative.
        return (float) Math.toDegrees(Math.atan2(cy - ground(b) - 1.5, Math.sqrt(dx * dx + dz * dz)));
    }

    static void submit(float now, Quaternionf rot, double cx, double cy, double cz,
                       PoseStack ps, SubmitNodeCollector c, ClientLevel level) {
        Sheet s = sheet();
        if (s == null) return;

        boolean side = false, above = false;
        // This pass must run before wave() and the batches, since flat() and batch() read the
        // fromAbove it writes.
        for (Blast b : Blasts.blasts) {
            if (!drawable(s, b, now, cx, cy, cz)) continue;
            // Hysteresis: the test works off where the cloud was last frame, so looks right at
            // BACK / ABOVE degrees don't flicker it between the two sheets.
            b.fromAbove = s.topType != null
                    && elevation(b, cx, cy, cz) > (b.fromAbove ? BACK : ABOVE);
            if (b.fromAbove) above = true;
            else side = true;
        }
        // The ground wave and its puffs.
        if (s.waveType != null) wave(s, now, rot, cx, cy, cz, ps, c, level);
        // Side and top sheets are different render types, so each needs its own geometry
        // submission.
        if (side) batch(s, false, now, rot, cx, cy, cz, ps, c, level);
        if (above) batch(s, true, now, rot, cx, cy, cz, ps, c, level);
    }

    // Whether the ground around a blast is open, measured once: walk out from 4 to 8 blocks in PROBES
    // directions, 1.2 above the ground, and count a direction clear when no solid block is hit.
    // OPEN clear directions make it open.
    private static boolean open(Blast b, ClientLevel level) {
        // 0 means not measured yet, 1 open and -1 closed. The result is kept on the blast, so the
        // block probes run once per blast.
        if (b.open == 0) {
            int clear = 0;
            var p = new BlockPos.MutableBlockPos();
            for (int i = 0; i < PROBES; i++) {
                // 16 probes are 22.5 degrees apart. Each walks from 4 blocks outward in 0.8 steps
                // and stops at the first solid block.
                double angle = i * Math.PI * 2 / PROBES;
                boolean hit = false;
                for (double d = 4; d <= 8 && !hit; d += 0.8) {
                    p.set(b.center.x + Math.cos(angle) * d, b.fx.groundY + 1.2,
                            b.center.z + Math.sin(angle) * d);
                    hit = !level.getBlockState(p).getCollisionShape(level, p).isEmpty();
                }
                if (!hit) clear++;
            }
            b.open = (byte) (clear >= OPEN ? 1 : -1);
        }
        return b.open > 0;
    }

    private static boolean waving(Sheet s, Blast b, float now, double cx, double cy, double cz,
                                  ClientLevel level) {
        // The ground check comes before open() because the probes use groundY. waveStart's last
        // entry is the wave's end time.
        return drawable(s, b, now, cx, cy, cz) && b.fx.ground
                && now - b.t0 < s.waveStart[s.waveStart.length - 1] && open(b, level);
    }

    // One uniform scale for the wave and the puffs, so the smoke rises exactly where the ring was.
    private static float wavePixel(Sheet s, Blast b, int f, double cx, double cy, double cz) {
        // Blocks per sheet pixel. The puffs and the cloud use the same formula, so all three line
        // up.
        float px = Boom.scale(b) * 0.75f / s.ppb;
        // Shrink the wave so its reach stops short of a 2.5-block sphere around the camera.
        double height = cy - b.fx.groundY;
        // The 2.5-block sphere only cuts the ground plane when the camera is less than 2.5 above
        // or below it.
        if (height * height >= 6.25)
            return px;
        // Room is the horizontal distance minus the sphere's radius at ground level. For example,
        // a height of 1.5 gives a radius of 2; at 5 blocks away the room is 3, and a reach of 6
        // blocks halves px.
        float room = (float) (Math.hypot(b.center.x - cx, b.center.z - cz)
                - Math.sqrt(6.25 - height * height));
        float reach = s.reach[f] * px;
        // A camera inside that circle gives px 0, and flat() then skips the wave.
        return reach > room ? px * Math.max(0, room) / reach : px;
    }

    // The wave starts fully lit and eases to the blast's block light, never below 6.
    private static int waveLight(Blast b, float t, ClientLevel level) {
        int raw = DebrisRenderer.lightAt(level, b.center.x, b.center.y + 1, b.center.z);
        int lit = Math.max(LightCoordsUtil.block(raw), 6);
        // The ease's argument runs from 0 at tick 1.25 to 1 at tick 6.25.
        return LightCoordsUtil.withBlock(raw, Math.round(15
                + (lit - 15) * Boom.smooth((t - 1.25f) / 5f)));
    }

    private static void wave(Sheet s, float now, Quaternionf rot, double cx, double cy, double cz,
                             PoseStack ps, SubmitNodeCollector c, ClientLevel level) {
        boolean any = false;
        for (Blast b : Blasts.blasts) {
            // This checks first so no geometry is submitted when no wave is showing.
            if (waving(s, b, now, cx, cy, cz, level)) any = true;
        }
        if (any) Compat.geometry(c, ps, s.waveType, (pose, vc) -> {
            long n0 = System.nanoTime();
            var w = new Boom.Writer(vc, pose.pose(),
                    pose.transformNormal(0, 1, 0, new Vector3f()), rot, cx, cy, cz);
            for (Blast bl : Blasts.blasts)
                if (waving(s, bl, now, cx, cy, cz, level)) flat(w, s, bl, now - bl.t0, level);
            // Time spent building geometry is added to the shared counter.
            DebrisRenderer.spentNanos += System.nanoTime() - n0;
        });
        // The puffs have their own sheet and render type.
        if (s.puffType == null) return;
        Compat.geometry(c, ps, s.puffType, (pose, vc) -> {
            long n0 = System.nanoTime();
            var w = new Boom.Writer(vc, pose.pose(),
                    pose.transformNormal(0, 1, 0, new Vector3f()), rot, cx, cy, cz);
            // Cap the blasts that get puffs rather than the puffs themselves: each one drawn gets all of them.
            int left = MAX_PUFFED;
            for (Blast bl : Blasts.blasts) {
                if (left <= 0 || !drawable(s, bl, now, cx, cy, cz) || !bl.fx.ground
                        || now - bl.t0 >= PUFFS_GONE || !open(bl, level)) continue;
                puffs(w, s, bl, now - bl.t0, level);
                left--;
            }
            DebrisRenderer.spentNanos += System.nanoTime() - n0;
        });
    }

    // One blast's ground wave, lying just above the ground. When the style has puffs, the wave stops
    // once they take over: at FLAT_FROM_SIDE seen from the side, at FLAT_FROM_ABOVE seen from above.
    static void flat(Boom.Writer w, Sheet s, Blast bl, float t, ClientLevel level) {
        // The hand-over comes later from above, where the flat wave reads better for longer.
        if (s.puffType != null && t >= (bl.fromAbove ? FLAT_FROM_ABOVE : FLAT_FROM_SIDE)) return;
        int f = frame(s.waveStart, t);
        float px = wavePixel(s, bl, f, w.cx, w.cy, w.cz);
        if (px <= 0) return;
        var a = new Vector3f(s.ww * px * 0.5f, 0, 0);
        var b = new Vector3f(0, 0, -s.wh * px * 0.5f);
        // Frame f sits at column f % wcols and row f / wcols. For example, with wcols 4, frame 6
        // is column 2, row 1.
        float u0 = f % s.wcols * s.ww / s.waveTexW;
        float v0 = f / s.wcols * s.wh / s.waveTexH;
        // This shifts the quad's centre so the sheet's anchor pixel lands on the blast centre.
        float x = (float) (bl.center.x - w.cx) + (s.ww * 0.5f - s.wax) * px;
        float z = (float) (bl.center.z - w.cz) + (s.wh * 0.5f - s.way) * px;
        // The 0.02 lift keeps the wave off the ground's own surface.
        w.quad(x, (float) (bl.fx.groundY + 0.02 - w.cy), z, a, b, u0, v0, u0 + s.ww / s.waveTexW,
                v0 + s.wh / s.waveTexH, -1, waveLight(bl, t, level));
    }

    // The wave front's reach in pixels at time t: the largest so far, eased between frames so the edge
    // sweeps instead of stepping. Where the sheet's reach rolls off in its tail, the front holds
    // where it was rather than snapping back.
    private static float front(Sheet s, float t) {
        float before = 0, at = 0;
        // `at` is the largest reach reached so far; `before` is the start of the current frame.
        for (int i = 0; i < s.reach.length && s.waveStart[i] <= t; i++) {
            before = s.waveStart[i];
            at = Math.max(at, s.reach[i]);
        }
        int next = frame(s.waveStart, t) + 1;
        // If the next frame reaches no further, or there is no next frame, the front holds instead
        // of easing back.
        if (next >= s.reach.length || s.reach[next] <= at) return at;
        // u is capped at 1 so a t past the next frame's start cannot overshoot its reach.
        float u = Math.min(1, (t - before) / (s.waveStart[next] - before));
        return at + (s.reach[next] - at) * u;
    }

    // A repeatable value in [0, 1) for puff i and channel n, hashed from the blast seed.
    private static float random(long seed, int i, int n) {
        // The seed, puff index and channel are mixed with 64-bit multiplies and shifts, so nearby
        // i and n give unrelated values.
        long x = seed + i * 0x9E3779B97F4A7C15L + n * 0xC2B2AE3D27D4EB4FL;
        x *= 0xBF58476D1CE4E5B9L;
        // The top 24 bits over 2^24 (16777216) give [0, 1). The int cast cannot overflow at 24
        // bits.
        return (int) ((x ^ (x >>> 31)) >>> 40) / 16777216f;
    }

    // A ring of puffs rising at the wave front: each is born, swells, lifts and steps through the
    // sheet's stages over its own life, and fades where the camera is too near.
    static void puffs(Boom.Writer w, Sheet s, Blast bl, float t, ClientLevel level) {
        // After the wave's last tick, the puffs keep the scale of its final frame.
        float end = s.waveStart[s.waveStart.length - 1] - 0.01f;
        float px = wavePixel(s, bl, frame(s.waveStart, Math.min(t, end)), w.cx, w.cy, w.cz);
        float radius = front(s, t) * px;
        if (radius <= 0) return;
        int light = waveLight(bl, t, level);
        float size = s.ph * Boom.scale(bl) * 0.75f / s.ppb;
        var a = new Vector3f();
        var b = new Vector3f();
        for (int i = 0; i < PUFFS; i++) {
            // Born between 0.5 and 1.5 ticks in, living 3.5 to 7.25 ticks.
            float born = 0.5f + random(bl.seed, i, 0);
            float life = 3.5f + random(bl.seed, i, 1) * 3.75f;
            float u = (t - born) / life;
            if (u < 0 || u >= 1) continue;
            // Each puff keeps to its own 1/PUFFS slot, jittered by up to 0.8 of a slot.
            double angle = (i + random(bl.seed, i, 2) * 0.8f) * Math.PI * 2 / PUFFS;
            // r runs from 0.82 to 1.02 of the front.
            float r = radius * (0.82f + 0.2f * random(bl.seed, i, 3)); // ragged, never a marching ring
            double x = bl.center.x + Math.cos(angle) * r;
            double z = bl.center.z + Math.sin(angle) * r;
            // The puff's height grows from 0.36 to 0.58 of a puff size over its life.
            double y = bl.fx.groundY + size * (0.36f + 0.22f * u * u);
            float k = w.nearFade(x, y, z);
            if (k <= 0) continue; // too near the camera to draw
            // The clamp keeps u just under 1 from spilling into a stage that does not exist.
            int stage = Math.min(s.stages - 1, (int) (u * s.stages));
            // The modulo keeps the variant in range even if the product rounds up to variants.
            int variant = (int) (random(bl.seed, i, 4) * s.variants) % s.variants;
            // Each sheet cell holds all variants of one stage side by side. For example, with
            // pcols 2, variants 3 and pw 32, stage 3, variant 1 starts at x 128 in row 1.
            float u0 = (stage % s.pcols * s.pw * s.variants + variant * s.pw) / s.puffTexW;
            float v0 = (stage / s.pcols * s.ph) / s.puffTexH;
            float u1 = u0 + s.pw / s.puffTexW, v1 = v0 + s.ph / s.puffTexH;
            // A quarter of the puffs are mirrored by swapping u0 and u1.
            if (random(bl.seed, i, 5) < 0.25f) { float t2 = u0; u0 = u1; u1 = t2; }
            a.set(w.right).mul(size * 0.5f * k);
            b.set(w.up).mul(size * 0.5f * k);
            w.quad((float) (x - w.cx), (float) (y - w.cy), (float) (z - w.cz), a, b, u0, v0, u1, v1, -1, light);
        }
    }

    private static void batch(Sheet s, boolean above, float now, Quaternionf rot, double cx, double cy, double cz,
                              PoseStack ps, SubmitNodeCollector c, ClientLevel level) {
        Compat.geometry(c, ps, above ? s.topType : s.type, (pose, vc) -> {
            long n0 = System.nanoTime();
            var w = new Boom.Writer(vc, pose.pose(),
                    pose.transformNormal(0, 1, 0, new Vector3f()), rot, cx, cy, cz);
            for (Blast bl : Blasts.blasts) {
                if (bl.fromAbove != above || !drawable(s, bl, now, cx, cy, cz)) continue;
                picture(w, s, bl, now - bl.t0, above, level);
            }
            DebrisRenderer.spentNanos += System.nanoTime() - n0;
        });
    }

    /** Draws one blast's cloud from whichever angle is asked of it. */
    static void picture(Boom.Writer w, Sheet s, Blast bl, float t, boolean above, ClientLevel level) {
        // Fully lit while the cloud still glows, then eased over 6 ticks to the blast's block light,
        // never below 6.
        int raw = DebrisRenderer.lightAt(level, bl.center.x, bl.center.y + 1, bl.center.z);
        int lit = Math.max(LightCoordsUtil.block(raw), 6);
        int light = t < s.glow ? Boom.FULL
                : LightCoordsUtil.withBlock(raw, Math.round(15
                        + (lit - 15) * Boom.smooth((t - s.glow) / 6f)));
        float px = Boom.scale(bl) * 0.75f / s.ppb;
        // Vertical space from the ground to just under the ceiling at this tick.
        double room = Boom.ceiling(bl.fx, bl, t, level) - 0.1 - ground(bl);
        if (above) fromAbove(w, s, bl, frame(s.start, t), px, room, light);
        else fromSide(w, s, bl, frame(s.start, t), px, room, light);
    }

    private static void fromSide(Boom.Writer w, Sheet s, Blast bl, int f, float px, double room, int light) {
        var side = new Vector3f(w.right.x, 0, w.right.z); // horizontal, toward the player's right
        // Looking straight up or down leaves no horizontal right, so +x is used instead.
        if (side.lengthSquared() < 1e-6f) side.set(1, 0, 0);
        side.normalize();
        var away = new Vector3f((float) (bl.center.x - w.cx), 0, (float) (bl.center.z - w.cz));
        // A camera standing over the centre gives no direction, so +z is used instead.
        if (away.lengthSquared() < 1e-6f) away.set(0, 0, 1);
        away.normalize();

        // Tip the cloud back, away from the player, as the view rises above it, up to MAX_LEAN.
        double lean = s.topType == null ? 0
                : Math.toRadians(Math.max(0, Math.min(MAX_LEAN, elevation(bl, w.cx, w.cy, w.cz) - 12)));
        var rise = new Vector3f(away).mul((float) Math.sin(lean)).add(0, (float) Math.cos(lean), 0);

        // This is the offset from the anchor pixel to the quad centre, in blocks.
        float alongSide = (s.w * 0.5f - s.ax) * px;
        float up = (s.ay - s.h * 0.5f) * px;
        double gy = ground(bl);
        float k = w.nearFade(bl.center.x + side.x * alongSide + rise.x * up, gy + rise.y * up,
                bl.center.z + side.z * alongSide + rise.z * up);
        if (k <= 0) return; // too near the camera to draw
        // Shrink the whole cloud, to no less than 0.3, so its top stays under the ceiling.
        float high = (s.ay - s.top) * px * k * rise.y;
        // For example, with a room of 2 and a height of 5, k becomes 0.4. The 0.3 floor can let a
        // very tall cloud pass the ceiling.
        if (high > room) k *= (float) Math.max(0.3, room / high);
        // The offsets are scaled by k too, so the anchor stays on the blast while the cloud
        // shrinks.
        double ox = bl.center.x + (side.x * alongSide + rise.x * up) * k;
        double oy = gy + rise.y * up * k;
        double oz = bl.center.z + (side.z * alongSide + rise.z * up) * k;
        var a = new Vector3f(side).mul(s.w * px * 0.5f * k);
        var b = rise.mul(s.h * px * 0.5f * k);
        float u0 = f % s.cols * s.w / s.texW;
        float v0 = f / s.cols * s.h / s.texH;
        // The quad is pushed half a block along toCam.
        float lift = 0.5f;
        w.quad(
            (float) (ox - w.cx) + w.toCam.x * lift,
            (float) (oy - w.cy) + w.toCam.y * lift,
            (float) (oz - w.cz) + w.toCam.z * lift,
            a, b, u0, v0, u0 + s.w / s.texW, v0 + s.h / s.texH, -1, light);
    }

    private static void fromAbove(Boom.Writer w, Sheet s, Blast bl, int f, float px, double room, int light) {
        // The lift is capped by the room but never below 0.3, even when the room is smaller.
        double y = ground(bl) + Math.max(0.3, Math.min(s.lift[f] * px, room));
        float k = w.nearFade(bl.center.x, y, bl.center.z);
        if (k <= 0) return;
        // Lie flat, tipped halfway between straight up and the direction to the camera.
        var n = new Vector3f((float) (w.cx - bl.center.x), (float) (w.cy - y), (float) (w.cz - bl.center.z))
                .normalize().add(0, 1, 0).normalize();
        var tip = new Quaternionf().rotationTo(new Vector3f(0, 1, 0), n);
        // Oriented by the camera's heading, ignoring its roll.
        var side = new Vector3f(w.right.x, 0, w.right.z);
        if (side.lengthSquared() < 1e-6f) side.set(1, 0, 0);
        side.normalize();
        // This is the side vector turned 90 degrees in the horizontal plane: for a right of +x it
        // is -z, the camera's heading.
        var ahead = new Vector3f(side.z, 0, -side.x);
        var a = tip.transform(new Vector3f(side)).mul(s.tw * px * 0.5f * k);
        var b = tip.transform(ahead).mul(s.th * px * 0.5f * k);
        // The anchor offset is in half-extents, from -1 to 1. For example, tw 64 and tax 40 give
        // -0.25, so the quad shifts by a quarter of a along that axis.
        float alongA = (s.tw * 0.5f - s.tax) / (s.tw * 0.5f);
        float alongB = (s.tay - s.th * 0.5f) / (s.th * 0.5f);
        float u0 = f % s.tcols * s.tw / s.topTexW;
        float v0 = f / s.tcols * s.th / s.topTexH;
        w.quad(
            (float) (bl.center.x - w.cx) + a.x * alongA + b.x * alongB,
            (float) (y - w.cy) + a.y * alongA + b.y * alongB,
            (float) (bl.center.z - w.cz) + a.z * alongA + b.z * alongB,
            a, b, u0, v0, u0 + s.tw / s.topTexW, v0 + s.th / s.topTexH, -1, light);
    }
}
