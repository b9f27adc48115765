/*
 * Simulates one explosion in a small preview world, given as a map from block position to its
 * Look, and draws it at any time t. The constructor chooses the removed blocks. It then builds
 * either flying debris with pre-baked physics, when BlastClient.visuals() is on, or only a smoke
 * cloud and dropped blocks. repair() can then schedule when each removed block comes back. draw(s,
 * t) rebuilds everything from t and stored starting state, so any frame can be drawn in any order.
 * settled and rebuilt report when the blast and the repair finish.
 */
package io.github.evmefen.havingablast.client;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.evmefen.havingablast.Config;
import io.github.evmefen.havingablast.client.PvStage.Look;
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

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/** One simulated blast in the preview world. */
final class PvBlast {
    /**
     * Only read here. Entries listed in removed are hidden from t = 0 until repair() schedules
     * their return.
     */
    final Map<BlockPos, Look> world;
    final Blast blast;

    /**
     * A particle stored only as its start state. bit() replays its motion from born each frame.
     * kind picks the physics and sprite. For crumbs u and v pick a texture corner, and for dropped
     * blocks u is a spin phase.
     */
    private static final class Bit {
        float born, life, x, y, z, vx, vy, vz, size, gravity, friction;
        int color, u, v;
        Identifier tex;
        Look look;
        int kind; // 0 plain texture, 1 generic particle, 2 explosion puff, 3 dropped block
    }

    /**
     * Reference crater size used to fix the length of the repair window, so the window does not
     * grow with the number of removed blocks.
     */
    private static final int CRATER = 96;

    private final Map<Debris, Look> looks = new IdentityHashMap<>();
    /**
     * Origin to debris, only for blocks that were launched rather than crumbled. repair() reads it
     * to start a return from where the piece came to rest.
     */
    private final Map<BlockPos, Debris> flying = new LinkedHashMap<>();
    /**
     * Filled first by the carve sphere, then by unsupported blocks in rising Y order.
     */
    private final List<BlockPos> removed = new ArrayList<>();
    private final List<Bit> bits = new ArrayList<>();
    private final boolean mod, repaired, bare;
    /**
     * Tick at which each removed block starts coming back, written by repair().
     */
    private final Map<BlockPos, Float> back = new LinkedHashMap<>();
    private final Map<BlockPos, Rebuild.Flyer> flyers = new LinkedHashMap<>();
    /**
     * settled is the latest debris pop time plus 6; rebuilt is the latest tick at which a
     * returning block has fully landed.
     */
    float settled, rebuilt;
    private final Random random;

    /**
     * One seed drives every random choice, so the same arguments always give the same blast. t0 =
     * 0 makes detonation time zero.
     */
    PvBlast(Map<BlockPos, Look> world, Vec3 center, float radius, double carve, float recovery, boolean repaired, boolean bare, long seed) {
        this.world = world;
        this.repaired = repaired;
        this.bare = bare;
        this.mod = BlastClient.visuals();
        this.random = new Random(seed);
        this.blast = new Blast(center, radius, 0, seed);
        blast.t0 = 0f;
        blast.open = 1;

        // Every block whose centre lies within carve of the centre is blown out.
        for (BlockPos p : world.keySet())
            if (center.distanceTo(Vec3.atCenterOf(p)) <= carve) removed.add(p);
        // Sorting runs before the filter sees any element, and forEach adds as it goes. A column
        // above a carved block therefore falls one block at a time: y=1 goes because y=0 is
        // removed, then y=2 because y=1 now is. Layer y=0 always stays, since it rests on the
        // ground.
        world.keySet().stream().sorted(Comparator.comparingInt(Vec3i::getY))
            .filter(p -> p.getY() > 0 && !removed.contains(p) && (!world.containsKey(p.below()) || removed.contains(p.below())))
            .forEach(removed::add);

        if (mod) mod(recovery, seed);
        else vanilla();
    }

    private void mod(float recovery, long seed) {
        blast.fx = new Boom.Params(blast, 0, false);
        blast.fx.ceil0 = blast.fx.ceil1 = blast.center.y + 12;
        RandomSource r = RandomSource.create(seed);
        List<BlockPos> order = new ArrayList<>(removed);
        Collections.shuffle(order, random);
        // The share of blocks that fly, at least one. With 10 blocks and recovery 0.25, 2.5 rounds
        // to 3 pieces, and the other 7 only crumble.
        int fly = recovery >= 1f ? order.size() : Math.max(1, Math.round(order.size() * recovery));
        for (int i = 0; i < order.size(); i++) {
            BlockPos p = order.get(i);
            if (i >= fly) { // the rest crumble straight to dust
                crumbs(world.get(p), p.getX() + 0.5f, p.getY() + 0.5f, p.getZ() + 0.5f, 4, 0f);
                continue;
            }
            Debris d = new Debris();
            d.origin = p;
            d.blast = blast;
            // Distance from the centre as a fraction of blast.reach, clamped to 1, which feeds the
            // launch delay.
            d.reach = (float) Math.min(1, blast.center.distanceTo(Vec3.atCenterOf(p)) / blast.reach);
            d.size = BlastClient.debrisSize(r);
            d.launch = Blasts.launchTime(d.reach, r);
            blast.debris.add(d);
            looks.put(d, world.get(p));
            flying.put(p, d);
        }
        // A floor to settle onto; the hidden ones simply do not exist to collide with.
        Blasts.Physics physics = new Blasts.Physics(null) {
            private final AABB full = new AABB(0, 0, 0, 1, 1, 1);

            // Anything below y=0 is solid ground. Standing blocks collide, and removed ones do
            // not.
            @Override
            AABB cell(int x, int y, int z) {
                if (y < 0) return full;
                BlockPos p = new BlockPos(x, y, z);
                return PvBlast.this.world.containsKey(p) && !PvBlast.this.removed.contains(p) ? full : NONE;
            }

            @Override
            double lowest(double startY) {
                return -40;
            }
        };
        blast.debris.sort(Comparator.comparingDouble(d -> d.launch));
        for (Debris d : blast.debris) physics.bake(d, blast, r);
        Blasts.popTimes(blast.debris);
        double[] at = new double[3];
        for (int i = 0; i < blast.debris.size(); i++) {
            Debris d = blast.debris.get(i);
            // snap is when the piece pops, and its position at that moment places the crumbs and
            // the dropped block.
            float snap = d.popT + DebrisRenderer.POP, back = d.popT + 6;
            settled = Math.max(settled, back);
            d.position(snap - d.launch, at);
            if (Config.get().pops)
                crumbs(looks.get(d), (float) at[0], (float) at[1], (float) at[2], 5, snap);
            // Every second piece in launch order leaves a dropped block, unless the scene is shown
            // repaired.
            if (!repaired && i % 2 == 0)
                drop(looks.get(d), (float) at[0], (float) at[1] - d.size / 2f, (float) at[2], 0f, 0f, snap);
        }
        if (!blast.debris.isEmpty() && Styles.vanilla()) cloud();
    }

    /**
     * Without mod visuals nothing flies: one cloud, plus every second removed block dropped at its
     * own cell with a small random sideways drift.
     */
    private void vanilla() {
        cloud();
        for (int i = 0; i < removed.size(); i++) {
            BlockPos p = removed.get(i);
            if (!repaired && i % 2 == 0)
                drop(world.get(p), p.getX() + 0.5f, p.getY() + 0.3f, p.getZ() + 0.5f,
                    (random.nextFloat() - 0.5f) * 0.2f, (random.nextFloat() - 0.5f) * 0.2f, 0f);
        }
        settled = 34f;
    }

    int pieces() {
        return blast.debris.size();
    }

    /**
     * Put the crater back, lowest layer first and outermost blocks first within a layer.
     */
    void repair(float from, int speed) {
        List<BlockPos> order = new ArrayList<>(removed);
        order.sort(Repair.order(blast.center));
        // Length of the whole window. If perTick gives 4, the window is ceil(96 / 4) = 24 ticks,
        // however many blocks there are.
        float ticks = (float) Math.ceil((float) CRATER / Repair.perTick(CRATER, speed));
        boolean animate = mod && Config.get().repairAnimation;
        // The XOR gives repair its own random stream, separate from the blast's.
        RandomSource r = RandomSource.create(blast.seed ^ 0x4dL);
        double[] at = new double[3];
        rebuilt = from;
        for (int i = 0; i < order.size(); i++) {
            BlockPos p = order.get(i);
            // Blocks are spread evenly over the window. With 24 ticks and 12 blocks, block i
            // starts at from + 2i.
            float when = from + (float) Math.floor(i * ticks / order.size());
            back.put(p, when);
            float done = when;
            if (animate) {
                // If the block flew, the return starts from the debris rest position and size;
                // otherwise Blown keeps its own defaults.
                Rebuild.Blown b = new Rebuild.Blown(null, 0L);
                Debris d = flying.get(p);
                if (d != null) {
                    d.position(d.restT, at);
                    b.rx = at[0];
                    b.ry = at[1];
                    b.rz = at[2];
                    b.size = d.size;
                }
                Rebuild.Flyer f = Rebuild.plan(p, null, 0, b, r);
                flyers.put(p, f);
                // The dur + SQUASH here must match the point where returning() switches to the
                // static cube.
                done = when + f.dur + Rebuild.SQUASH;
                // Dust kicks up at the moment the block lands.
                crumbs(world.get(p), p.getX() + 0.5f, p.getY() + 0.2f, p.getZ() + 0.5f, 2, when + f.dur);
            }
            rebuilt = Math.max(rebuilt, done);
        }
    }

    // Explosion puffs and smoke particles drawn with vanilla's particle textures.
    private void cloud() {
        if (bare) return;
        Vec3 c = blast.center;
        // A big blast fires 8 waves of 6 puffs, one wave per tick, each scattered up to 4 blocks
        // out. A small one fires a single puff at the centre.
        boolean big = blast.radius >= 2f;
        for (int k = 0; k < (big ? 8 : 1); k++) {
            for (int i = 0; i < (big ? 6 : 1); i++) {
                Bit b = new Bit();
                b.kind = 2;
                b.born = k;
                b.life = 6 + random.nextInt(4);
                b.x = (float) (c.x + (big ? (random.nextDouble() - random.nextDouble()) * 4 : 0));
                b.y = (float) (c.y + (big ? (random.nextDouble() - random.nextDouble()) * 4 : 0));
                b.z = (float) (c.z + (big ? (random.nextDouble() - random.nextDouble()) * 4 : 0));
                // Big puffs shrink from size 2 in wave 0 to 2 * (1 - 7/16) = 1.125 in wave 7. A
                // small blast's puff is size 1.
                b.size = 2f * (1f - (big ? k / 8f : 1f) * 0.5f);
                float dust = 0.4f + 0.6f * random.nextFloat();
                b.color = grey(dust);
                if (b.y >= 0) bits.add(b);
            }
        }
        // Smoke count grows with the cube of the radius, capped at 300. Radius 3 gives 135, and
        // radius 4 would give 320, so it is held at 300.
        int n = (int) Math.min(300, blast.radius * blast.radius * blast.radius * 5);
        for (int i = 0; i < n; i++) {
            Vec3 dir = new Vec3(random.nextFloat() * 2 - 1, random.nextFloat() * 2 - 1, random.nextFloat() * 2 - 1).normalize();
            // The cube root of a uniform number spreads points evenly through the sphere's volume
            // instead of crowding them at the centre.
            float far = (float) Math.cbrt(random.nextFloat()) * blast.radius;
            // Particles nearer the centre can move faster, and every one gets at least 0.3.
            float speed = (0.5f / (far / blast.radius + 0.1f) * random.nextFloat() * random.nextFloat() + 0.3f);
            // Roughly half are pale, larger, slower-damped puffs; the rest are small dark smoke.
            // Negative gravity makes both rise.
            boolean poof = random.nextBoolean();
            float scale = far * (poof ? 0.5f : 1f);
            Bit b = new Bit();
            b.kind = 1;
            b.x = (float) (c.x + dir.x * scale);
            b.y = (float) (c.y + dir.y * scale);
            b.z = (float) (c.z + dir.z * scale);
            if (b.y < 0) continue;
            b.vx = (float) dir.x * speed;
            b.vy = (float) dir.y * speed;
            b.vz = (float) dir.z * speed;
            b.gravity = -0.1f;
            b.friction = poof ? 0.9f : 0.96f;
            b.size = poof ? 0.1f * (random.nextFloat() * random.nextFloat() * 6 + 1) : 0.1f * (random.nextFloat() * 0.5f + 0.5f) * 1.5f;
            b.life = poof ? (int) (16 / (random.nextFloat() * 0.8f + 0.2f)) + 2 : (int) (8 / (random.nextFloat() * 0.8f + 0.2f));
            b.color = grey(poof ? 0.7f + 0.3f * random.nextFloat() : 0.3f * random.nextFloat());
            bits.add(b);
        }
    }

    /**
     * Packs an opaque ARGB grey with equal channels, so 0.5 gives 128 and 0xFF808080.
     */
    private static int grey(float c) {
        int v = Math.round(c * 255f);
        return 0xFF000000 | v << 16 | v << 8 | v;
    }

    /**
     * Each chip starts within 0.3 of the point. Its velocity is rescaled to a speed between 0.06
     * and 0.18, with 0.1 added upward.
     */
    void crumbs(Look look, float x, float y, float z, int n, float born) {
        for (int i = 0; i < n; i++) {
            float ox = (random.nextFloat() - 0.5f) * 0.6f, oy = (random.nextFloat() - 0.5f) * 0.6f, oz = (random.nextFloat() - 0.5f) * 0.6f;
            Bit b = new Bit();
            b.born = born;
            b.x = x + ox;
            b.y = Math.max(0.05f, y + oy);
            b.z = z + oz;
            float vx = ox * 0.3f + (random.nextFloat() * 2 - 1) * 0.4f, vy = 0.16f + (random.nextFloat() * 2 - 1) * 0.4f, vz = oz * 0.3f + (random.nextFloat() * 2 - 1) * 0.4f;
            float len = (float) Math.sqrt(vx * vx + vy * vy + vz * vz);
            float f = (random.nextFloat() + random.nextFloat() + 1) * 0.06f / Math.max(0.01f, len);
            b.vx = vx * f;
            b.vy = vy * f + 0.1f;
            b.vz = vz * f;
            b.gravity = 1f;
            b.friction = 0.98f;
            b.size = 0.1f + 0.1f * random.nextFloat();
            // 4 divided by 0.1 to 1 gives 4 to 40; adding 2 and capping yields 6 to 18 ticks.
            b.life = Math.min(18, (int) (4 / (random.nextFloat() * 0.9f + 0.1f)) + 2);
            b.tex = look.side();
            // Picks a 4×4 corner inside the 16×16 block texture.
            b.u = random.nextInt(12);
            b.v = random.nextInt(12);
            b.color = 0xFFB0A8A8;
            bits.add(b);
        }
    }

    /**
     * A dropped block never expires, and kind 3 draws it as a small spinning cube.
     */
    private void drop(Look look, float x, float y, float z, float vx, float vz, float born) {
        Bit b = new Bit();
        b.kind = 3;
        b.born = born;
        b.life = Float.MAX_VALUE;
        b.x = x;
        b.y = Math.max(0, y);
        b.z = z;
        b.vx = vx;
        // Drops from the vanilla path start at detonation and jump higher than those born at a
        // debris pop.
        b.vy = born == 0 ? 0.2f : 0.08f;
        b.vz = vz;
        b.gravity = 1f;
        b.friction = 0.98f;
        b.look = look;
        // Spin phase: u / 100 spans 0 to 6.27, about one full turn.
        b.u = random.nextInt(628);
        bits.add(b);
    }

    private final Map<BlockPos, Float> heights = new HashMap<>();

    /**
     * Scans down from the cell at y for the first block whose top is at or below y + 0.05, and
     * returns that top. Removed blocks count only before detonation. With nothing found it returns
     * the ground plane, 0.
     */
    private float ground(float x, float y, float z, float t) {
        for (int by = (int) Math.floor(y); by >= 0; by--) {
            BlockPos p = new BlockPos((int) Math.floor(x), by, (int) Math.floor(z));
            if (world.containsKey(p) && (!removed.contains(p) || t < 0) && by + 1 <= y + 0.05f) return by + 1;
        }
        return 0;
    }

    /**
     * Negative t shows the untouched world. From t = 0, removed blocks go through returning(), and
     * debris, bits and effects are added.
     */
    void draw(PvStage s, float t) {
        for (Map.Entry<BlockPos, Look> e : world.entrySet()) {
            BlockPos p = e.getKey();
            if (t >= 0 && removed.contains(p)) {
                returning(s, p, e.getValue(), t);
                continue;
            }
            // The rim wobble starts 2 ticks in, plus up to 3 more for blocks farther from the
            // centre.
            float u = t - 2 - (float) Math.min(1, blast.center.distanceTo(Vec3.atCenterOf(p)) / blast.reach) * 3;
            // Only blocks with an open top next to a removed block wobble.
            if (mod && t >= 0 && u >= 0 && u <= Rim.LIFE && beside(p) && !world.containsKey(p.above())) {
                PoseStack ps = new PoseStack();
                Rim.wobble(u, p.getX() + 0.5, p.getY(), p.getZ() + 0.5, ps);
                s.cube(ps.last().pose(), e.getValue(), 0);
            }
            else s.cube(PvStage.at(p.getX(), p.getY(), p.getZ()).last().pose(), e.getValue(), 0);
            if (p.getY() == 0) s.shadow(p.getX() + 0.62f, 0, p.getZ() + 0.62f, 0.75f, 0.5f);
        }
        if (t < 0) return;
        debris(s, t);
        for (Bit b : bits) bit(s, b, t);
        if (mod) {
            if (!bare) explosion(s, t);
            Boom.aftermath(s.sprites.sheet(), blast, t, null);
        }
    }

    private boolean beside(BlockPos p) {
        for (Direction d : Direction.values())
            if (removed.contains(p.relative(d))) return true;
        return false;
    }

    /**
     * A block is invisible until its scheduled tick. Without a flyer, because animation was off,
     * it then appears at once.
     */
    private void returning(PvStage s, BlockPos p, Look look, float t) {
        Float when = back.get(p);
        if (when == null || t < when) return; // still down in the hole
        Rebuild.Flyer f = flyers.get(p);
        // Once the flight and squash are over it is drawn as a plain cube, matching the done time
        // computed in repair().
        if (f == null || t - when >= f.dur + Rebuild.SQUASH) {
            s.cube(PvStage.at(p.getX(), p.getY(), p.getZ()).last().pose(), look, 0);
            if (p.getY() == 0) s.shadow(p.getX() + 0.62f, 0, p.getZ() + 0.62f, 0.75f, 0.5f);
        }
        else {
            PoseStack ps = new PoseStack();
            Rebuild.pose(f, t - when, 0, 0, 0, ps);
            s.cube(ps.last().pose(), look, 0);
        }
        // The landing puff is timed from the end of the flight.
        if (f != null)
            Boom.poof(s.sprites.sheet(), p.getX() + 0.5, p.getY() + 0.15, p.getZ() + 0.5, 1.1f, t - when - f.dur, null);
    }

    private void debris(PvStage s, float t) {
        // A white flash fades from 1 to 0 over the first 2 ticks, only when no style is active.
        float flash = t < 2 && !Styles.active() && !Styles.vanilla() ? 1 - t / 2 : 0;
        for (Debris d : blast.debris) {
            // shape() must run first, because P and scale are read right after it. A result of 2
            // skips the piece.
            if (DebrisRenderer.shape(d, t) == 2) continue;
            double x = DebrisRenderer.P[0], y = DebrisRenderer.P[1], z = DebrisRenderer.P[2];
            float scale = DebrisRenderer.scale;
            PoseStack ps = new PoseStack();
            DebrisRenderer.transform(d, 0, 0, 0, ps);
            s.cube(ps.last().pose(), looks.get(d), flash);
            if (t > d.launch) {
                float under = ground((float) x, (float) y - scale * 0.5f, (float) z, t);
                float h = Math.max(0, (float) y - scale * 0.5f - under);
                // The shadow shrinks and fades with height. At 3 blocks its size factor is 1 -
                // 0.35 * 0.5 = 0.825 and its alpha is 0.65 * 0.4 = 0.26.
                s.shadow((float) x, under, (float) z, scale * 0.75f * (1 - 0.35f * Math.min(1, h / 6)), 0.65f * (1 - Math.min(1, h / 5)));
            }
        }
    }

    private void bit(PvStage s, Bit b, float t) {
        float age = t - b.born;
        if (age < 0 || age >= b.life) return;
        float x = b.x, y = b.y, z = b.z, px = x, py = y, pz = z, vx = b.vx, vy = b.vy, vz = b.vz;
        boolean physics = b.kind != 2; // explosion puffs stay where they spawned
        // The replay is capped at 80 ticks. Past that the final position holds with no
        // interpolation.
        int whole = (int) Math.min(age, 80);
        // Runs whole + 1 steps. Age 5.4 steps six times, then places the particle 0.4 of the way
        // from step five to step six.
        for (int i = 0; physics && i <= whole; i++) { // step tick by tick, like vanilla particles
            px = x;
            py = y;
            pz = z;
            vy -= 0.04f * b.gravity;
            x += vx;
            y += vy;
            z += vz;
            vx *= b.friction;
            vy *= b.friction;
            vz *= b.friction;
            // Smoke uses floor 0, but its negative gravity keeps it out of the landing branch, so
            // only crumbs and drops settle on blocks.
            float floor = b.kind == 1 ? 0 : ground(x, py, z, t);
            if (y < floor && b.gravity > 0) {
                y = floor;
                vy = 0;
                vx *= 0.6f;
                vz *= 0.6f;
            }
        }
        if (physics) { // interpolate within the current tick
            float a = age - whole;
            x = age > 80 ? x : px + (x - px) * a;
            y = age > 80 ? y : py + (y - py) * a;
            z = age > 80 ? z : pz + (z - pz) * a;
        }
        if (b.kind == 3) {
            // Spin is offset by each drop's phase, and the bob moves between 0 and 0.2 above the
            // landing point.
            float spin = age / 20f + b.u / 100f, bob = 0.1f + 0.1f * (float) Math.sin(spin * 2);
            PoseStack ps = PvStage.at(x, y + bob, z);
            ps.rotateAround(new Quaternionf().rotationY(spin), 0, 0, 0);
            ps.scale(0.28f, 0.28f, 0.28f);
            // Centres the 0.28-scaled cube on its spin axis.
            ps.translate(-0.5f, 0f, -0.5f);
            s.cube(ps.last().pose(), b.look, 0);
            s.shadow(x, ground(x, y, z, t), z, 0.2f, 0.6f);
        }
        else if (b.kind == 2) {
            // Explosion frames run 0 to 15 over the life, and generic smoke frames count down from
            // 7 to 0.
            int frame = Math.min(15, (int) (age * 15 / b.life));
            s.sprite(PvStage.texture("particle/explosion_" + frame), 32, 32, 0, 0, 32, 32, x, y, z, b.size * 2, b.color);
        }
        else if (b.kind == 1) {
            int frame = 7 - Math.min(7, (int) (age * 7 / b.life));
            s.sprite(PvStage.texture("particle/generic_" + frame), 8, 8, 0, 0, 8, 8, x, y, z, b.size * 2, b.color);
        }
        else s.sprite(b.tex, 16, 16, b.u, b.v, 4, 4, x, y, z, b.size, b.color);
    }

    /**
     * The vanilla style draws nothing here. With no sheet the default Boom effect plays until
     * Boom.LINGERS. Otherwise each sheet layer plays until its own end time.
     */
    private void explosion(PvStage s, float t) {
        if (Styles.vanilla()) return;
        Styles.Sheet sheet = Styles.sheet();
        if (sheet == null) {
            if (t <= Boom.LINGERS) Boom.draw(s.sprites.sheet(), blast, blast.fx, t, null, false);
        }
        else {
            if (sheet.waveType != null && t < sheet.waveStart[sheet.waveStart.length - 1])
                Styles.flat(s.sprites.on(sheet.waveTex, sheet.waveTexW, sheet.waveTexH), sheet, blast, t, null);
            if (sheet.puffType != null && t < Styles.PUFFS_GONE)
                Styles.puffs(s.sprites.on(sheet.puffTex, sheet.puffTexW, sheet.puffTexH), sheet, blast, t, null);
            if (t < sheet.total)
                Styles.picture(s.sprites.on(sheet.tex, sheet.texW, sheet.texH), sheet, blast, t, false, null);
        }
    }
}
