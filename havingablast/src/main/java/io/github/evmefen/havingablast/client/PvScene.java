/*
 * Defines the animated previews for the explosion and repair settings, registering each under a
 * name and pairing a topic with the thing that explodes. When period() calls build(), build()
 * creates a PvBlast from a block layout, a blast origin and config values, and derives the
 * timeline: when the blast goes off, when repair starts and when the scene ends. It does this
 * again only when signature() changes or no blast exists yet. scene(), curtain() and key() read
 * the fields build() sets, so period() has to run before them. note() explains why a preview falls
 * back to vanilla or shows nothing special.
 */
package io.github.evmefen.havingablast.client;

import io.github.evmefen.havingablast.Config;
import io.github.evmefen.profetsettings.ModDef;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public final class PvScene extends PvStage {

    /**
     * CLOCK is the tick after the bang at which the delay clock appears; SEAM is the fade length
     * in ms used by curtain().
     */
    private static final float CLOCK = 10;
    private static final float SEAM = 220f;

    private final Show show;
    private final Source source;

    /**
     * NONE has no model and is used only by the pops scene, so register() gives it no repair
     * scene.
     */
    private enum Source { TNT, CREEPER, BED, ANCHOR, CRYSTAL, FIREBALL, SKULL, NONE }

    private enum Show { STYLE, VISUALS, INTENSITY, POPS, DEBRIS, ANIMATION, DELAY, SPEED, KIND }

    /**
     * Signature of the last build; build() also rebuilds while blast is null.
     */
    private int built = Integer.MIN_VALUE;
    private PvBlast blast;
    /**
     * bang and end are in ms from scene start, and bang is negative for the pops scene; repairFrom
     * is in ticks after the bang.
     */
    private float bang, end, repairFrom;
    private boolean repairing;

    /** Length of the scene last built. */
    public static float lastPeriod;

    private PvScene(Show show, Source source) {
        this.show = show;
        this.source = source;
    }

    /**
     * Eight fixed scenes plus one "repair.<source>" scene for each of the seven real sources; the
     * factory argument is ignored.
     */
    public static void register(ModDef m) {
        m.scene("style", d -> new PvScene(Show.STYLE, Source.TNT))
                .scene("visuals", d -> new PvScene(Show.VISUALS, Source.TNT))
                .scene("intensity", d -> new PvScene(Show.INTENSITY, Source.CREEPER))
                .scene("pops", d -> new PvScene(Show.POPS, Source.NONE))
                .scene("debris", d -> new PvScene(Show.DEBRIS, Source.TNT))
                .scene("animation", d -> new PvScene(Show.ANIMATION, Source.TNT))
                .scene("delay", d -> new PvScene(Show.DELAY, Source.TNT))
                .scene("speed", d -> new PvScene(Show.SPEED, Source.TNT));
        for (Source s : Source.values()) {
            if (s != Source.NONE) {
                // Locale.ROOT keeps the lowercased name independent of the user's locale; each
                // loop pass captures its own s.
                m.scene("repair." + s.name().toLowerCase(Locale.ROOT), d -> new PvScene(Show.KIND, s));
            }
        }
    }

    /** Whether repair is switched on for this scene's source. */
    private boolean kindOn() {
        Config c = Config.get();
        return switch (source) {
            case TNT -> c.tntRepair;
            case CREEPER -> c.creeperRepair;
            case BED -> c.bedRepair;
            case ANCHOR -> c.anchorRepair;
            case CRYSTAL -> c.crystalRepair;
            case FIREBALL -> c.fireballRepair;
            // The skull source is governed by the wither repair switch.
            case SKULL -> c.witherRepair;
            case NONE -> false;
        };
    }

    /**
     * True when at least one of the seven per-source repair switches is on.
     */
    private static boolean anyRepair() {
        Config c = Config.get();
        return c.tntRepair || c.creeperRepair || c.bedRepair || c.anchorRepair
                || c.crystalRepair || c.fireballRepair || c.witherRepair;
    }

    @Override
    String note() {
        // The first matching case wins, so a disabled per-source repair reports vanilla even when
        // cartoon visuals are on; FIREBALL is the final fallthrough, and NONE never reaches here
        // because no KIND scene uses it.
        if (show == Show.KIND && !kindOn()) {
            String name = source == Source.TNT ? "TNT" : source == Source.SKULL ? "Wither"
                    : source == Source.CREEPER ? "Creeper" : source == Source.BED ? "Bed"
                    : source == Source.ANCHOR ? "Anchor" : source == Source.CRYSTAL ? "Crystal" : "Fireball";
            return name + " repair is off: vanilla";
        }
        if (!BlastClient.visuals()) return "Cartoon explosions are off: vanilla";
        if (show == Show.POPS && !Config.get().pops) return "Debris pops are off";
        if (show == Show.ANIMATION && !Config.get().repairAnimation) return "Repair animation is off";
        // These three shows always build a repairing blast, whatever the switches say, so the note
        // warns instead.
        if ((show == Show.ANIMATION || show == Show.DELAY || show == Show.SPEED) && !anyRepair()) {
            return "Needs a blast repair switched on";
        }
        return null;
    }

    //---------------------------------------------------------------- block fields

    /** Places one block of the given look at each x, y, z triple. */
    private static void put(Map<BlockPos, Look> w, String name, int... xyz) {
        // xyz must hold whole triples; a later entry at the same position replaces the earlier
        // one.
        for (int i = 0; i < xyz.length; i += 3) {
            w.put(new BlockPos(xyz[i], xyz[i + 1], xyz[i + 2]), Look.all(name));
        }
    }

    /**
     * Two low walls along z = -1 and x = -2 that meet at a corner behind the blast, one or two
     * blocks tall, mixing two block looks.
     */
    private static Map<BlockPos, Look> corner(String main, String other) {
        Map<BlockPos, Look> w = new LinkedHashMap<>();
        put(w, main, -2, 0, -1, -1, 0, -1, 0, 0, -1, 1, 0, -1,
                -1, 1, -1, -2, 0, 0, -2, 0, 1);
        put(w, other, 2, 0, -1, 0, 1, -1, -2, 1, -1, -2, 1, 0, 1, 1, -1);
        put(w, main, -3, 0, 0, -2, 0, -2);
        put(w, other, -3, 0, 1, 0, 0, -3);
        return w;
    }

    private Map<BlockPos, Look> blocks() {
        return switch (show) {
            case STYLE -> {
                Map<BlockPos, Look> w = corner("cobblestone", "dirt");
                // Adds loose dirt inside the corner.
                put(w, "dirt", 1, 0, 0, -1, 0, 1);
                yield w;
            }
            case VISUALS -> {
                Map<BlockPos, Look> w = corner("oak_planks", "bricks");
                put(w, "bricks", 1, 0, 0, -1, 0, 0);
                yield w;
            }
            case INTENSITY -> corner("sandstone", "cut_sandstone");
            case POPS -> {
                Map<BlockPos, Look> w = new LinkedHashMap<>();
                put(w, "dirt", -1, 0, 0, 0, 0, -1);
                put(w, "oak_planks", 0, 0, 0);
                put(w, "bricks", -1, 0, -1);
                put(w, "cobblestone", 0, 1, -1);
                put(w, "stone_bricks", -1, 1, 0);
                yield w;
            }
            case DEBRIS -> {
                // Two layers: a checkered stone floor under a dirt cap.
                Map<BlockPos, Look> w = new LinkedHashMap<>();
                // 5 by 4 blocks on each of two layers, 40 in all; (x + z) & 1 also alternates
                // correctly for negative coordinates.
                for (int y = 0; y < 2; y++) for (int x = -2; x <= 2; x++) for (int z = -2; z <= 1; z++) {
                    put(w, y == 1 ? "dirt" : ((x + z) & 1) == 0 ? "cobblestone" : "stone", x, y, z);
                }
                yield w;
            }
            // ANIMATION, DELAY, SPEED and KIND land here; CREEPER has no case and takes the last
            // default.
            default -> switch (source) {
                case TNT -> corner("bricks", "oak_planks");
                case BED -> corner("netherrack", "quartz_bricks");
                case ANCHOR -> corner("diorite", "polished_diorite");
                case CRYSTAL -> corner("end_stone", "end_stone_bricks");
                case FIREBALL -> corner("netherrack", "quartz_bricks");
                case SKULL -> corner("sandstone", "cut_sandstone");
                default -> corner("cobblestone", "oak_planks");
            };
        };
    }

    //---------------------------------------------------------------- timeline

    private float fuseTicks() {
        // Ticks from scene start to the bang; for example, a TNT repair scene waits 24 ticks and
        // the debris scene 14.
        return switch (source) {
            case TNT -> show == Show.STYLE || show == Show.VISUALS ? 20 : show == Show.KIND ? 24 : 14;
            case CREEPER -> show == Show.INTENSITY ? 22 : 26;
            case FIREBALL, SKULL -> 18;
            default -> 16;
        };
    }

    /** The repair delay on a log scale: 1 second maps to 0, 300 seconds to 1. */
    private static float delay() {
        // For example 1 s gives 0, about 17 s gives 0.5, 300 s gives 1; values below 1 clamp to 0,
        // and values above 300 exceed 1.
        return (float) (Math.log(Math.max(1, Config.get().repairDelaySeconds)) / Math.log(300.0));
    }

    private void build() {
        int now = signature();
        if (now == built && blast != null) return;
        built = now;
        Config c = Config.get();

        Vec3 at;
        double rough;
        float scatter = 3;
        switch (source) {
            case TNT -> {
                // On the debris field the TNT sits on the dirt cap, two blocks up.
                at = new Vec3(0.5, show == Show.DEBRIS ? 2 : 0.5, 0.5);
                rough = show == Show.DEBRIS ? 3.5 : 2.25;
            }
            case CREEPER -> {
                at = new Vec3(0.5, 0.8, 0.4);
                rough = 2.1;
                if (show == Show.INTENSITY) scatter = 2.4f;
            }
            case BED, ANCHOR -> {
                at = new Vec3(0.5, 0.5, 0.4);
                rough = 2.25;
            }
            case CRYSTAL -> {
                at = new Vec3(0.5, 1.0, 0.4);
                rough = 2.35;
            }
            case FIREBALL, SKULL -> {
                at = new Vec3(0.2, 1.0, -0.2);
                rough = 1.35;
                scatter = 1.0f;
            }
            default -> {
                at = new Vec3(0.0, 0.3, 0.0);
                rough = 3.0;
                scatter = 0.5f;
            }
        }

        // KIND scenes repair only when their own switch is on.
        repairing = show == Show.ANIMATION || show == Show.DELAY || show == Show.SPEED
                || (show == Show.KIND && kindOn());
        // Scales debris only in the debris scene, for example maxDebris 2000 gives 0.5.
        float debris = show == Show.DEBRIS ? c.maxDebris / 4000f : 1f;
        // The seed differs per show but stays the same for every rebuild of that show.
        blast = new PvBlast(blocks(), at, scatter, rough, debris, repairing, show == Show.POPS,
                20261130L + show.ordinal());

        // MS converts ticks to ms, as scene() divides by it; in the pops scene the blast has
        // already gone off 250 ms before the scene starts.
        bang = (show == Show.POPS ? -250 : fuseTicks() * MS);

        // How long the scene runs on after the bang, in ticks.
        float after = switch (show) {
            case INTENSITY -> 46;
            case POPS -> blast.settled + 6;
            // A blast that throws few pieces needs a shorter tail.
            case DEBRIS -> blast.pieces() > 3 ? 44 : 24;
            default -> 42;
        };
        if (repairing) {
            // In the delay scene repair starts at tick 20 + 60 * delay(), from 20 for 1 s to 80
            // for 300 s; otherwise it starts once the debris settles, at tick 28 at the latest.
            repairFrom = show == Show.DELAY ? 20 + 60 * delay() : Math.min(blast.settled, 28f);
            blast.repair(repairFrom, c.repairSpeed);
            // Runs 10 ticks past the rebuild, or 2 past settling if that is later; for example,
            // settled 30 and rebuilt 70 give 80.
            after = Math.max(blast.rebuilt + 10, blast.settled + 2);
        }
        end = bang + after * MS;
    }

    @Override
    float period() {
        build();
        // Records the length of the scene most recently asked for.
        lastPeriod = end;
        return end;
    }

    /** Repair scenes end on what is worth watching, not on black. */
    private boolean closes() {
        return repairing;
    }

    @Override
    float curtain(float ms) {
        if (closes()) return 0f;
        // Fades in over the first SEAM ms and out over the last: at 0 ms the cover is 1, at 110 ms
        // it is 0.5, and it climbs back to 1 at end.
        return ms < SEAM ? 1f - ms / SEAM : ms > end - SEAM ? (ms - (end - SEAM)) / SEAM : 0f;
    }

    @Override
    KeyMapping key(float ms) {
        // Bed, anchor and crystal are set off by the player, so their key shows until 600 ms after
        // the bang: attack for the crystal, use for the others.
        if ((source == Source.BED || source == Source.ANCHOR || source == Source.CRYSTAL)
                && ms <= bang + 600) {
            Options o = Minecraft.getInstance().options;
            return source == Source.CRYSTAL ? o.keyAttack : o.keyUse;
        }
        return null;
    }

    @Override
    boolean keyDown(float ms) {
        // Held from 140 ms before the bang to 80 ms after it.
        return ms > bang - 7 * 20 && ms < bang + 4 * 20;
    }

    //---------------------------------------------------------------- scene

    @Override
    void scene(float ms) {
        switch (show) {
            case STYLE, VISUALS -> camera(9, 2, 102);
            case INTENSITY -> camera(8, 0, 104);
            case POPS -> camera(16, 0, 80);
            case DEBRIS -> camera(8.5f, 2, 102);
            case DELAY -> camera(9, -6, 102);
            case SPEED -> camera(9, 2, 102);
            default -> {
                // Fireball and skull scenes use a wider first camera argument than the other
                // sources.
                boolean far = source == Source.FIREBALL || source == Source.SKULL;
                camera(far ? 11.5f : 9, 2, far ? 100 : 102);
            }
        }

        // Ticks since the bang, negative during the fuse.
        float t = (ms - bang) / MS;
        blast.draw(this, t);

        // The source shows until the bang; repair scenes pop it back in just before the end.
        float alive = ms < bang ? 1f
                : closes() && ms > end - 260 ? pop((ms - (end - 260)) / 220) : 0f;
        // Skips drawing once the source has shrunk out of sight.
        if (alive > 0.02f) source(ms, ms < bang, alive);

        // The clock runs from tick 10 after the bang until repair starts.
        if (show == Show.DELAY && t >= CLOCK && t < repairFrom) clock(t);
    }

    /** Eases from 0 to 1 over u in [0, 1], overshooting a little on the way. */
    private static float pop(float u) {
        // Shifts u into [-1, 0]; u = 0 gives 0, u = 1 gives 1, and u = 0.5 overshoots to about
        // 1.09.
        u = Math.min(1, Math.max(0, u)) - 1;
        return 1 + 2.7f * u * u * u + 1.7f * u * u;
    }

    private void source(float ms, boolean before, float alive) {
        // Ticks of fuse left; after the bang the full fuse length is passed to the model.
        float left = before ? (bang - ms) / MS : fuseTicks();
        float age = ms / MS;
        switch (source) {
            case TNT -> PvModels.tnt(this, 0.5, show == Show.DEBRIS ? 2 : 0, 0.5, left, alive);
            case CREEPER -> PvModels.creeper(this, 0.5, 0, 0.6,
                    before ? Math.min(1, ms / bang) : 0, age, alive);
            case BED -> PvModels.bed(this, 0, 0, 1, alive);
            case ANCHOR -> PvModels.anchor(this, 0, 0, 0, alive);
            case CRYSTAL -> PvModels.crystal(this, 0.5, 0, 0.5,
                    before ? age : age - end / MS, 1.3f * alive);
            case FIREBALL, SKULL -> {
                float u = 1 - left / fuseTicks();
                // The shot and its trail are drawn only before the bang.
                if (!before) break;
                // Up to eight puffs trail behind the shot at steps of 0.055 along its path, going
                // from frame 7 down to frame 1; puffs that would fall before the start of the path
                // are not drawn.
                for (int i = 1; i <= 8; i++) {
                    float back = u - i * 0.055f;
                    if (back < 0) break;
                    int frame = 7 - (i - 1) * 7 / 8;
                    sprite(texture("particle/generic_" + frame), 8, 8, 0, 0, 8, 8,
                            lerp(6.4f, 0.4f, back) + (i % 3 - 1) * 0.08f,
                            lerp(4.0f, 1.0f, back) + i * 0.02f,
                            lerp(0.6f, 0.2f, back), 0.55f, 0xff8a8480);
                }
                PvModels.shot(this, source == Source.SKULL, lerp(6.4f, 0.4f, u),
                        lerp(4.0f, 1.0f, u), lerp(0.6f, 0.2f, u), age);
            }
        }
    }

    /** A clock whose hand sweeps until the repair starts. */
    private void clock(float t) {
        // u runs from 0 at CLOCK to 1 when repair starts.
        float u = Math.min(1, Math.max(0, (t - CLOCK) / (repairFrom - CLOCK)));
        float d = delay();
        float turns = 0.5f + 7.5f * d * d;       // a short delay never reads as standing still
        // Spins 0.5 turns at the shortest delay and 8 at the longest; for example, d = 0 and u = 1
        // give frame 32.
        int frame = (int) (u * turns * 64f) % 64;
        // Pops in over the first four ticks and shrinks away over the last two.
        float size = pop(Math.min(1, (t - CLOCK) / 4))
                * Math.max(0, Math.min(1, (repairFrom - t) / 2));
        // Zero-pads the frame to two digits, for example 7 becomes "clock_07".
        overlay(texture("item/clock_" + (frame < 10 ? "0" + frame : frame)), 166, 34, 32 * size);
    }

}
