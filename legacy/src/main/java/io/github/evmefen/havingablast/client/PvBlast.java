package io.github.evmefen.havingablast.client;

import io.github.evmefen.havingablast.Config;
import io.github.evmefen.havingablast.repair.Repair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2382;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_5819;

import org.joml.Quaternionf;

/** Replays a blast in the preview: the carved blocks, the flying debris, the particles and the
 *  repair, all computed up front from the seed so every frame can be drawn from a time alone. */
final class PvBlast {
    /** Crater size the preview's repair pacing is based on. */
    private static final int CRATER = 96;

    /** A preview-only particle or dropped item, simulated with gravity and friction. */
    private static final class Bit {
        float born, life, x, y, z, vx, vy, vz, size, gravity, friction;
        int color, u, v, kind;    // 0 crumb, 1 smoke, 2 explosion, 3 dropped item
        class_2960 tex;
        PvStage.Look look;        // kind 3: the item's block, drawn spinning
    }

    /** The preview world's blocks. */
    final Map<class_2338, PvStage.Look> world;
    /** The block each flying piece of debris shows. */
    private final Map<Debris, PvStage.Look> looks = new IdentityHashMap<>();
    final Blast blast;
    private final Map<class_2338, Debris> flying = new LinkedHashMap<>();
    private final List<class_2338> removed = new ArrayList<>();
    private final List<Bit> bits = new ArrayList<>();
    private final boolean mod;
    private final boolean repaired, bare;
    /** When each removed block starts coming back. */
    private final Map<class_2338, Float> back = new LinkedHashMap<>();
    private final Map<class_2338, Rebuild.Flyer> flyers = new LinkedHashMap<>();
    float rebuilt;
    /** When the last piece has settled. */
    float settled;
    private final Random random;

    /** Carves the blast out of the given world and plans what it throws: flying debris and
     *  particles with the mod's visuals, the vanilla cloud and drops otherwise. */
    PvBlast(Map<class_2338, PvStage.Look> world, class_243 centre, float radius, double carve,
            float share, boolean repaired, boolean bare, long seed) {
        this.world = world;
        this.repaired = repaired;
        this.bare = bare;
        // Read once, so the whole plan keeps this setting even if it changes later.
        mod = BlastClient.visuals();
        // Seeded, so the same seed replays the same blast.
        random = new Random(seed);
        blast = new Blast(centre, radius, 0, seed);
        blast.t0 = 0;
        blast.open = 1;
        for (class_2338 p : world.keySet()) if (centre.method_1022(class_243.method_24953(p)) <= carve) removed.add(p);
        // Blocks left without support below go too; sorted by height so the removal carries
        // up a whole column.
        world.keySet().stream().sorted(Comparator.comparingInt(class_2382::method_10264))
                .filter(p -> p.method_10264() > 0 && !removed.contains(p)
                        && (!world.containsKey(p.method_10074()) || removed.contains(p.method_10074())))
                .forEach(removed::add);
        if (mod) mod(share, seed); else vanilla();
    }

    /** Mod visuals: a share of the removed blocks flies as debris, the rest crumble. */
    private void mod(float share, long seed) {
        blast.fx = new Boom.Params(blast, 0, false);
        blast.fx.ceil0 = blast.fx.ceil1 = blast.center.field_1351 + 12;
        class_5819 r = class_5819.method_43049(seed);
        List<class_2338> order = new ArrayList<>(removed);
        Collections.shuffle(order, random);
        // A share below 1 still flies at least one piece. With 20 blocks, share .25 flies 5, and
        // share .01 rounds to 0 and becomes 1.
        int fly = share >= 1 ? order.size() : Math.max(1, Math.round(order.size() * share));
        for (int i = 0; i < order.size(); i++) {
            class_2338 p = order.get(i);
            if (i >= fly) { // not flying: only crumbles
                crumbs(world.get(p), p.method_10263() + .5f, p.method_10264() + .5f, p.method_10260() + .5f, 4, 0);
                continue;
            }
            Debris d = new Debris();
            d.origin = p;
            d.blast = blast;
            // Distance from the centre as a fraction of the blast's reach, clamped to 1.
            d.reach = (float) Math.min(1, blast.center.method_1022(class_243.method_24953(p)) / blast.reach);
            d.size = BlastClient.debrisSize(r);
            d.launch = Blasts.launchTime(d.reach, r);
            blast.debris.add(d);
            looks.put(d, world.get(p));
            flying.put(p, d);
        }
        // Bake the debris flights against the preview world's blocks.
        Blasts.Physics physics = new Blasts.Physics(null) {
            /** A whole block. */
            private final class_238 full = new class_238(0, 0, 0, 1, 1, 1);

            @Override class_238 cell(int x, int y, int z) {
                // Below y = 0 counts as solid, so debris comes to rest on the floor plane.
                if (y < 0) return full;
                class_2338 p = new class_2338(x, y, z);
                // Removed blocks count as empty, so debris can fall into the crater.
                return PvBlast.this.world.containsKey(p) && !PvBlast.this.removed.contains(p) ? full : NONE;
            }

            @Override double lowest(double startY) {
                return -40; // nothing lies below the preview world
            }
        };
        // Baking draws from r in launch order, so sorting first makes the same seed bake the same
        // flights.
        blast.debris.sort(Comparator.comparingDouble(d -> d.launch));
        for (Debris d : blast.debris) physics.bake(d, blast, r);
        Blasts.popTimes(blast.debris);
        double[] at = new double[3];
        for (int i = 0; i < blast.debris.size(); i++) {
            Debris d = blast.debris.get(i);
            // Debris snaps to crumbs 3 ticks after popT. settled allows 6 ticks so those crumbs
            // can fall.
            float snap = d.popT + 3;
            settled = Math.max(settled, d.popT + 6);
            d.position(snap - d.launch, at);
            if (Config.get().pops) {
                crumbs(looks.get(d), (float) at[0], (float) at[1], (float) at[2], 5, snap);
            }
            // Every other piece by index leaves a dropped item, placed at the piece's base, unless
            // the blast is repaired.
            if (!repaired && i % 2 == 0) drop(looks.get(d), (float) at[0], (float) at[1] - d.size / 2, (float) at[2], 0, 0, snap);
        }
        // With the vanilla style the explosion is the vanilla cloud.
        if (!blast.debris.isEmpty() && Styles.vanilla()) cloud();
    }

    /** Vanilla visuals: the vanilla cloud and, unless repaired, item drops from every other block. */
    private void vanilla() {
        cloud();
        for (int i = 0; i < removed.size(); i++) {
            class_2338 p = removed.get(i);
            if (!repaired && i % 2 == 0) {
                drop(world.get(p), p.method_10263() + .5f, p.method_10264() + .3f, p.method_10260() + .5f,
                        (random.nextFloat() - .5f) * .2f, (random.nextFloat() - .5f) * .2f, 0);
            }
        }
        // Vanilla visuals have no debris, so a fixed 34 ticks is used.
        settled = 34;
    }

    /** Number of flying debris pieces. */
    int pieces() {
        return blast.debris.size();
    }

    /** Schedules the removed blocks' return from the given time, bottom layer first and from the
     *  outside in, at the given repair speed; with the repair animation each flies home. */
    void repair(float from, int speed) {
        List<class_2338> order = new ArrayList<>(removed);
        class_243 c = blast.center;
        // Sorts bottom layer first, then by negated squared horizontal distance, so within a layer
        // the farthest block comes back first.
        order.sort(Comparator.comparingInt(class_2382::method_10264).thenComparingDouble(
                p -> -((p.method_10263() + .5 - c.field_1352) * (p.method_10263() + .5 - c.field_1352)
                        + (p.method_10260() + .5 - c.field_1350) * (p.method_10260() + .5 - c.field_1350))));
        // Pacing follows a fixed 96-block crater, so the preview repair takes as long as a crater
        // of that size would, however many blocks were removed. If perTick returned 4, this would
        // be 24 ticks.
        float ticks = (float) Math.ceil(CRATER / Repair.perTick(CRATER, speed));
        boolean animate = mod && Config.get().repairAnimation;
        // A second stream from the seed, kept apart from the blast's, so repair plans repeat per
        // seed.
        class_5819 r = class_5819.method_43049(blast.seed ^ 0x4dL);
        double[] at = new double[3];
        rebuilt = from;
        for (int i = 0; i < order.size(); i++) {
            class_2338 p = order.get(i);
            // Spreads the blocks evenly over those ticks: with 48 blocks and 24 ticks, blocks 0
            // and 1 return at from, and blocks 2 and 3 at from + 1.
            float when = from + (float) Math.floor(i * ticks / order.size());
            back.put(p, when);
            float done = when;
            if (animate) {
                Rebuild.Blown b = new Rebuild.Blown(null, 0);
                Debris d = flying.get(p);
                if (d != null) {
                    // Blocks that never flew keep the Blown defaults.
                    d.position(d.restT, at); // fly home from where the debris came to rest
                    b.rx = at[0];
                    b.ry = at[1];
                    b.rz = at[2];
                    b.size = d.size;
                }
                Rebuild.Flyer f = Rebuild.plan(p, null, 0, b, r);
                flyers.put(p, f);
                // Must match the f.dur + 3 threshold in returning(), or rebuilt would end before
                // the last block is drawn in place.
                done = when + f.dur + 3;
                crumbs(world.get(p), p.method_10263() + .5f, p.method_10264() + .2f, p.method_10260() + .5f, 2, when + f.dur);
            }
            rebuilt = Math.max(rebuilt, done);
        }
    }

    /** Vanilla-style explosion particles: large explosion sprites and smoke. */
    private void cloud() {
        if (bare) return;
        class_243 c = blast.center;
        // A big blast gives 8 waves of 6 sprites, one wave per tick, scattered up to ±4. A small
        // one gives a single sprite at the centre.
        boolean big = blast.radius >= 2;
        for (int k = 0; k < (big ? 8 : 1); k++)
            for (int i = 0; i < (big ? 6 : 1); i++) {
                Bit b = new Bit();
                b.kind = 2;
                b.born = k;
                b.life = 6 + random.nextInt(4);
                b.x = (float) (c.field_1352 + (big ? (random.nextDouble() - random.nextDouble()) * 4 : 0));
                b.y = (float) (c.field_1351 + (big ? (random.nextDouble() - random.nextDouble()) * 4 : 0));
                b.z = (float) (c.field_1350 + (big ? (random.nextDouble() - random.nextDouble()) * 4 : 0));
                // Size falls from 2 in the first wave to 1.125 in the last. A small blast's sprite
                // is 1.
                b.size = 2 * (1 - (big ? k / 8f : 1) * .5f);
                b.color = grey(.4f + .6f * random.nextFloat());
                // Nothing is drawn below the ground.
                if (b.y >= 0) bits.add(b);
            }
        // Smoke: a random direction and a cube-root distance, light or dark.
        int n = (int) Math.min(300f, blast.radius * blast.radius * blast.radius * 5);
        for (int i = 0; i < n; i++) {
            class_243 dir = new class_243(random.nextFloat() * 2 - 1, random.nextFloat() * 2 - 1, random.nextFloat() * 2 - 1).method_1029();
            // The cube root spreads smoke evenly through the ball's volume rather than bunching it
            // at the centre.
            float far = (float) Math.cbrt(random.nextFloat()) * blast.radius;
            // Puffs near the centre are faster: at far = 0 the speed is up to 5.3, and at the edge
            // up to about 0.75.
            float speed = .5f / (far / blast.radius + .1f) * random.nextFloat() * random.nextFloat() + .3f;
            boolean poof = random.nextBoolean();
            float scale = far * (poof ? .5f : 1);
            Bit b = new Bit();
            b.kind = 1;
            b.x = (float) (c.field_1352 + dir.field_1352 * scale);
            b.y = (float) (c.field_1351 + dir.field_1351 * scale);
            b.z = (float) (c.field_1350 + dir.field_1350 * scale);
            // Skipped puffs are not replaced, so fewer than n may be added.
            if (b.y < 0) continue; // below the ground
            b.vx = (float) dir.field_1352 * speed;
            b.vy = (float) dir.field_1351 * speed;
            b.vz = (float) dir.field_1350 * speed;
            // Negative gravity makes smoke rise by 0.004 per tick.
            b.gravity = -.1f;
            b.friction = poof ? .9f : .96f;
            b.size = poof ? .1f * (random.nextFloat() * random.nextFloat() * 6 + 1) : .1f * (random.nextFloat() * .5f + .5f) * 1.5f;
            b.life = poof ? (int) (16 / (random.nextFloat() * .8f + .2f)) + 2 : (int) (8 / (random.nextFloat() * .8f + .2f));
            b.color = grey(poof ? .7f + .3f * random.nextFloat() : .3f * random.nextFloat());
            bits.add(b);
        }
    }

    private static int grey(float c) {
        int v = Math.round(c * 255);
        // Opaque ARGB with equal red, green and blue.
        return 0xFF000000 | v << 16 | v << 8 | v;
    }

    /** Small crumbs of the block's side texture, thrown outwards from around the given point. */
    void crumbs(PvStage.Look look, float x, float y, float z, int n, float born) {
        for (int i = 0; i < n; i++) {
            // Start spread over ±0.3 around the point.
            float ox = (random.nextFloat() - .5f) * .6f;
            float oy = (random.nextFloat() - .5f) * .6f;
            float oz = (random.nextFloat() - .5f) * .6f;
            Bit b = new Bit();
            b.born = born;
            b.x = x + ox;
            // Crumbs start at least 0.05 above the floor.
            b.y = Math.max(.05f, y + oy);
            b.z = z + oz;
            float vx = ox * .3f + (random.nextFloat() * 2 - 1) * .4f;
            float vy = .16f + (random.nextFloat() * 2 - 1) * .4f;
            float vz = oz * .3f + (random.nextFloat() * 2 - 1) * .4f;
            float len = (float) Math.sqrt(vx * vx + vy * vy + vz * vz);
            // Scales the direction to a speed of 0.06 to 0.18. The 0.01 floor avoids dividing by
            // zero.
            float f = (random.nextFloat() + random.nextFloat() + 1) * .06f / Math.max(.01f, len);
            b.vx = vx * f;
            b.vy = vy * f + .1f;
            b.vz = vz * f;
            b.gravity = 1;
            b.friction = .98f;
            b.size = .1f + .1f * random.nextFloat();
            // Life is 6 to 42 ticks before the cap of 18.
            b.life = Math.min(18, (int) (4 / (random.nextFloat() * .9f + .1f)) + 2);
            b.tex = look.side();
            // 0 to 11, so the 4x4 patch stays inside the 16-pixel texture.
            b.u = random.nextInt(12);       // random 4x4 patch of the texture
            b.v = random.nextInt(12);
            b.color = 0xFFB0A8A8;
            bits.add(b);
        }
    }

    /** A dropped item: falls, then rests on the floor spinning for good. */
    private void drop(PvStage.Look look, float x, float y, float z, float vx, float vz, float born) {
        Bit b = new Bit();
        b.kind = 3;
        b.born = born;
        // MAX_VALUE means age never reaches life, so the bit is never culled.
        b.life = Float.MAX_VALUE; // never goes away
        b.x = x;
        b.y = Math.max(0, y);
        b.z = z;
        b.vx = vx;
        // Drops from the blast itself pop higher than those left by debris.
        b.vy = born == 0 ? .2f : .08f;
        b.vz = vz;
        b.gravity = 1;
        b.friction = .98f;
        b.look = look;
        // Spin phase. Divided by 100 it gives 0 to 6.27 radians, about one full turn.
        b.u = random.nextInt(628);
        bits.add(b);
    }

    private final Map<class_2338, Float> heights = new HashMap<>();

    /** Top of the highest standing block under (x, z) at or below y; removed blocks still count
     *  before the blast (t < 0). */
    private float ground(float x, float y, float z, float t) {
        for (int by = (int) Math.floor(y); by >= 0; by--) {
            class_2338 p = new class_2338((int) Math.floor(x), by, (int) Math.floor(z));
            // Removed blocks still count as support before the blast (t < 0) and are ignored from
            // t = 0 on.
            if (!world.containsKey(p) || (removed.contains(p) && t >= 0)) continue;
            // A block only counts if its top is at or below y, with 0.05 of slack. Otherwise the
            // search goes lower, ending at the floor (0).
            if (by + 1 <= y + .05f) return by + 1;
        }
        return 0;
    }

    void draw(PvStage s, float t) {
        // Removed blocks are drawn only once they come back; the rest stand in place.
        for (Map.Entry<class_2338, PvStage.Look> e : world.entrySet()) {
            class_2338 p = e.getKey();
            if (t >= 0 && removed.contains(p)) {
                returning(s, p, e.getValue(), t);
                continue;
            }
            // Exposed blocks at the crater's edge wobble as the blast passes, later the farther they are.
            float u = t - 2 - (float) Math.min(1, blast.center.method_1022(class_243.method_24953(p)) / blast.reach) * 3;
            // Only exposed tops next to the crater wobble: blocks with nothing above them and a
            // removed neighbour.
            if (mod && t >= 0 && u >= 0 && u <= 9 && beside(p) && !world.containsKey(p.method_10084())) {
                class_4587 ps = new class_4587();
                Rim.wobble(u, p.method_10263() + .5, p.method_10264(), p.method_10260() + .5, ps);
                s.cube(ps.method_23760().method_23761(), e.getValue(), 0);
            } else s.cube(PvStage.at(p.method_10263(), p.method_10264(), p.method_10260()).method_23760().method_23761(), e.getValue(), 0);
            if (p.method_10264() == 0) s.shadow(p.method_10263() + .62f, 0, p.method_10260() + .62f, .75f, .5f);
        }
        if (t < 0) return;

        debris(s, t);
        for (Bit b : bits) bit(s, b, t);
        if (mod) {
            if (!bare) explosion(s, t);
            Boom.aftermath(s.sprites.sheet(), blast, t, null);
        }
    }

    /** Whether a neighbouring block was removed by the blast. */
    private boolean beside(class_2338 p) {
        for (class_2350 d : class_2350.values()) if (removed.contains(p.method_10093(d))) return true;
        return false;
    }

    /** A removed block coming back: nothing before its time, then flying home if animated, then in place. */
    private void returning(PvStage s, class_2338 p, PvStage.Look look, float t) {
        Float when = back.get(p);
        // Removed blocks with no scheduled return stay gone.
        if (when == null || t < when) return;
        Rebuild.Flyer f = flyers.get(p);
        if (f == null || t - when >= f.dur + 3) {
            s.cube(PvStage.at(p.method_10263(), p.method_10264(), p.method_10260()).method_23760().method_23761(), look, 0);
            if (p.method_10264() == 0) s.shadow(p.method_10263() + .62f, 0, p.method_10260() + .62f, .75f, .5f);
        } else {
            class_4587 ps = new class_4587();
            Rebuild.pose(f, t - when, 0, 0, 0, ps);
            s.cube(ps.method_23760().method_23761(), look, 0);
        }
        // The time argument is negative until the flyer lands, which times the poof to the
        // landing.
        if (f != null) Boom.poof(s.sprites.sheet(), p.method_10263() + .5, p.method_10264() + .15, p.method_10260() + .5, 1.1f, t - when - f.dur, null);
    }

    private void debris(PvStage s, float t) {
        // A short flash at the start, only with the default explosion.
        float flash = t < 2 && !Styles.active() && !Styles.vanilla() ? 1 - t / 2 : 0;
        for (Debris d : blast.debris) {
            // P and scale are read straight after shape() for this piece, before the next piece
            // calls it again. Pieces for which shape returns 2 are skipped.
            if (DebrisRenderer.shape(d, t) == 2) continue;
            double x = DebrisRenderer.P[0];
            double y = DebrisRenderer.P[1];
            double z = DebrisRenderer.P[2];
            float scale = DebrisRenderer.scale;
            class_4587 ps = new class_4587();
            DebrisRenderer.transform(d, 0, 0, 0, ps);
            s.cube(ps.method_23760().method_23761(), looks.get(d), flash);
            if (t > d.launch) { // shadow on the ground below, smaller and fainter the higher it flies
                float under = ground((float) x, (float) y - scale * .5f, (float) z, t);
                float h = Math.max(0, (float) y - scale * .5f - under);
                // The shadow shrinks by up to 35% by a height of 6 and fades out completely by 5.
                s.shadow((float) x, under, (float) z, scale * .75f * (1 - .35f * Math.min(1, h / 6)), .65f * (1 - Math.min(1, h / 5)));
            }
        }
    }

    /** Draws a bit at time t, stepping its motion tick by tick (up to 80) and interpolating within the tick. */
    private void bit(PvStage s, Bit b, float t) {
        float age = t - b.born;
        if (age < 0 || age >= b.life) return;
        float x = b.x, y = b.y, z = b.z, px = x, py = y, pz = z;
        float vx = b.vx, vy = b.vy, vz = b.vz;
        boolean physics = b.kind != 2;     // explosion sprites stay put
        // Motion is stepped for at most 80 ticks. Past that the bit stays where tick 80 left it,
        // with no interpolation.
        int whole = (int) Math.min(age, 80);
        // Runs whole + 1 steps, so at age 2.5 the position lies halfway between the ends of steps
        // 2 and 3. At age 0 it is the start point.
        for (int i = 0; physics && i <= whole; i++) {
            px = x;
            py = y;
            pz = z;
            vy -= .04f * b.gravity;
            x += vx;
            y += vy;
            z += vz;
            vx *= b.friction;
            vy *= b.friction;
            vz *= b.friction;
            // Smoke only stops at the floor; the rest lands on standing blocks.
            float floor = b.kind == 1 ? 0 : ground(x, py, z, t);
            // Only bits with positive gravity land. Rising smoke has negative gravity and floor 0,
            // so it never stops.
            if (y < floor && b.gravity > 0) {
                y = floor;
                vy = 0;
                // Landing keeps 60% of the horizontal speed, so bits slide a little.
                vx *= .6f;
                vz *= .6f;
            }
        }
        if (physics) {
            float a = age - whole; // fraction into the current tick
            x = age > 80 ? x : px + (x - px) * a;
            y = age > 80 ? y : py + (y - py) * a;
            z = age > 80 ? z : pz + (z - pz) * a;
        }
        if (b.kind == 3) { // a small spinning, bobbing block
            float spin = age / 20 + b.u / 100f;
            float bob = .1f + .1f * (float) Math.sin(spin * 2);
            class_4587 ps = PvStage.at(x, y + bob, z);
            ps.method_49278(new Quaternionf().rotationY(spin), 0, 0, 0);
            ps.method_22905(.28f, .28f, .28f);
            ps.method_46416(-.5f, 0, -.5f);
            s.cube(ps.method_23760().method_23761(), b.look, 0);
            s.shadow(x, ground(x, y, z, t), z, .2f, .6f);
        } else if (b.kind == 2) {
            // Explosion frames run 0 to 15 over the bit's life.
            int frame = Math.min(15, (int) (age * 15 / b.life));
            s.sprite(PvStage.texture("particle/explosion_" + frame), 32, 32, 0, 0, 32, 32, x, y, z, b.size * 2, b.color);
        } else if (b.kind == 1) {
            // Generic smoke frames count down from 7 to 0.
            int frame = 7 - Math.min(7, (int) (age * 7 / b.life));
            s.sprite(PvStage.texture("particle/generic_" + frame), 8, 8, 0, 0, 8, 8, x, y, z, b.size * 2, b.color);
        } else s.sprite(b.tex, 16, 16, b.u, b.v, 4, 4, x, y, z, b.size, b.color);
    }

    /** The mod's explosion: the default boom, or the active style's sheet; nothing with the vanilla style. */
    private void explosion(PvStage s, float t) {
        if (Styles.vanilla()) return;
        Styles.Sheet sheet = Styles.sheet();
        if (sheet == null) {
            // The default boom is not drawn after 52 ticks.
            if (t > 52) return;
            Boom.draw(s.sprites.sheet(), blast, blast.fx, t, null, false);
            return;
        }
        if (sheet.waveType != null && t < sheet.waveStart[sheet.waveStart.length - 1])
            Styles.flat(s.sprites.on(sheet.waveTex, sheet.waveTexW, sheet.waveTexH), sheet, blast, t, null);
        // Puffs are drawn only during the first 8.75 ticks.
        if (sheet.puffType != null && t < 8.75f)
            Styles.puffs(s.sprites.on(sheet.puffTex, sheet.puffTexW, sheet.puffTexH), sheet, blast, t, null);
        if (t < sheet.total)
            Styles.picture(s.sprites.on(sheet.tex, sheet.texW, sheet.texH), sheet, blast, t, false, null);
    }
}
