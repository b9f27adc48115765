package io.github.evmefen.havingablast.client;

import io.github.evmefen.havingablast.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The live blasts, and how their pieces fly. */
final class Blasts {
    /** Blocks a tick per tick that pieces fall. */
    static final double GRAVITY = 0.1;
    /** Ticks a piece lies still before it pops. */
    static final float LINGER = 6;

    /** The blasts being shown now. */
    static final List<Blast> blasts = new ArrayList<>();
    /** The level the blasts are in, and the tick of it that their clock counts from. */
    private static ClientLevel current;
    private static long base;
    /** The quads of each block state's model, as model() built them. */
    private static final Map<BlockState, List<BakedQuad>> MODELS = new HashMap<>();

    private Blasts() {}

    /**
     * The blasts' clock in ticks: counted from base, so the float keeps the partial tick however old
     * the level. In another level the last one's blasts and flights are dropped and the clock
     * starts again.
     */
    static float now(ClientLevel level, float partialTick) {
        if (level != current) {
            blasts.clear();
            Rebuild.flying.clear();
            current = level;
            base = level.getGameTime();
        }
        return (float) (level.getGameTime() - base) + partialTick;
    }

    /** When a piece takes off, in ticks after the blast: the farther out, the later. */
    static float launchTime(float reach, RandomSource r) {
        return reach * 2 + r.nextFloat();
    }

    /**
     * Sets every piece's pop: a while after it comes to rest, in the order they land, a tick apart
     * at least. Past 20 pieces the gap shrinks, so a big blast pops out at most 20 ticks late.
     * Gives the last pop, -∞ with no pieces.
     */
    static float popTimes(List<Debris> list) {
        List<Debris> byLanding = new ArrayList<>(list);
        byLanding.sort(Comparator.comparingDouble(d -> d.launch + d.restT));
        float gap = Math.min(1, 20f / list.size()), last = Float.NEGATIVE_INFINITY;
        for (Debris d : byLanding) last = d.popT = Math.max(d.launch + d.restT + LINGER, last + gap);
        return last;
    }

    /** The quads of a block state's model, as DebrisRenderer.submitModel takes them; built once a state. */
    static List<BakedQuad> model(BlockState state, ClientLevel level, BlockPos pos) {
        return MODELS.computeIfAbsent(state, s -> {
            List<BakedQuad> out = new ArrayList<>();
            Compat.quads(s, out);
            return out;
        });
    }

    /**
     * Bakes a piece's flight against the cells around it: it falls under gravity, bounces off what
     * it hits and comes to rest on a floor. A subclass may give other cells and another floor.
     */
    static class Physics {
        /** The cell box of an empty cell. */
        static final AABB NONE = new AABB(0, 0, 0, 0, 0, 0);
        /** The time step, in ticks, at which the flight is checked against the cells. */
        private static final double STEP = 0.25;
        /** Longest flight, and most bounces, before a piece is laid to rest where it is. */
        private static final double LONGEST = 80;
        private static final int BOUNCES = 24;
        /** A piece landing slower than this stays down. */
        private static final double SETTLE = 0.12;

        private final ClientLevel level;
        private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        Physics(ClientLevel level) {
            this.level = level;
        }

        /** The collision box of a cell in block-local coordinates, or {@link #NONE} when it is empty. */
        AABB cell(int x, int y, int z) {
            VoxelShape shape = level.getBlockState(cursor.set(x, y, z)).getCollisionShape(level, cursor);
            return shape.isEmpty() ? NONE : shape.bounds();
        }

        /** The lowest a piece starting at {@code startY} may fall: the bottom of the world. */
        double lowest(double startY) {
            return level.getMinY();
        }

        /** Bakes the flight of {@code d} into its path, restT, yaw and tumble. */
        void bake(Debris d, Blast b, RandomSource r) {
            float power = Config.get().intensity / 100f;
            double h = d.size / 2, x = d.origin.getX() + 0.5, y = d.origin.getY() + 0.5, z = d.origin.getZ() + 0.5;
            double dx = x - b.center.x, dy = y - b.center.y, dz = z - b.center.z;
            double len = Math.max(1e-3, Math.sqrt(dx * dx + dy * dy + dz * dz));
            // Out from the centre, faster for a bigger blast and for pieces near the middle, with
            // a lift so that every piece arcs up before it falls.
            double speed = power * (0.08 + 0.04 * b.radius) * (1.3 - 0.6 * d.reach) * (0.7 + 0.6 * r.nextFloat());
            double[] v = {dx / len * speed, Math.max(0, dy / len) * speed + power * (0.4 + 0.25 * r.nextFloat()), dz / len * speed};
            d.yaw = r.nextFloat() * 6.2832f;
            float spin = (0.2f + 0.3f * r.nextFloat()) * (r.nextFloat() < 0.5f ? -1 : 1);

            double floor = lowest(y), t = 0;
            double[] at = {x, y, z}, path = new double[7 * (BOUNCES + 2)];
            int n = run(path, 0, 0, at, v), bounces = 0;
            while (true) {
                double start = path[n - 7], u = t + STEP - start;
                double nx = path[n - 6] + path[n - 3] * u, nz = path[n - 4] + path[n - 1] * u;
                double ny = path[n - 5] + path[n - 2] * u - GRAVITY * u * u / 2;
                if (ny - h < floor || t + STEP > LONGEST || bounces >= BOUNCES) {
                    at[1] = Math.max(at[1], floor + h);
                    break;
                }
                boolean hx = top(nx, at[1], at[2], h) > Double.NEGATIVE_INFINITY;
                boolean hz = top(at[0], at[1], nz, h) > Double.NEGATIVE_INFINITY;
                double under = top(at[0], ny, at[2], h);
                boolean hy = under > Double.NEGATIVE_INFINITY;
                if (!hx && !hy && !hz && top(nx, ny, nz, h) == Double.NEGATIVE_INFINITY) {
                    at[0] = nx;
                    at[1] = ny;
                    at[2] = nz;
                    t += STEP;
                    continue;
                }
                // A bounce: a new run from the last free spot, with the speed there turned back
                // on the axes that hit and damped. A corner hit turns back the horizontal speed.
                v[0] = path[n - 3];
                v[1] = path[n - 2] - GRAVITY * (t - start);
                v[2] = path[n - 1];
                boolean corner = !hx && !hy && !hz;
                if (hx || corner) v[0] *= -0.4;
                if (hz || corner) v[2] *= -0.4;
                if (hy) {
                    // Landing too slowly to bounce: it lies on top of what is below.
                    if (v[1] < 0 && v[1] > -SETTLE) {
                        at[1] = under + h;
                        break;
                    }
                    v[1] *= -0.35;
                    v[0] *= 0.6;
                    v[2] *= 0.6;
                }
                bounces++;
                n = run(path, n, t, at, v);
            }
            d.restT = (float) t;
            v[0] = v[1] = v[2] = 0;
            d.path = Arrays.copyOf(path, run(path, n, t, at, v));
            // The tumble is rounded to whole quarter turns at rest, so the piece lies flat.
            float quarter = (float) Math.PI / 2;
            d.tumble = d.restT > 0 ? Math.round(spin * d.restT / quarter) * quarter / d.restT : 0;
        }

        /** Writes a run at n and gives the end; a run starting when the last one did replaces it. */
        private static int run(double[] path, int n, double t, double[] at, double[] v) {
            if (n > 0 && path[n - 7] == t) n -= 7;
            path[n] = t;
            System.arraycopy(at, 0, path, n + 1, 3);
            System.arraycopy(v, 0, path, n + 4, 3);
            return n + 7;
        }

        /** The highest top of the cells a cube of half edge h at (x, y, z) overlaps; -∞ when it is free. */
        private double top(double x, double y, double z, double h) {
            double best = Double.NEGATIVE_INFINITY;
            for (int ix = (int) Math.floor(x - h); ix <= (int) Math.floor(x + h); ix++)
                for (int iy = (int) Math.floor(y - h); iy <= (int) Math.floor(y + h); iy++)
                    for (int iz = (int) Math.floor(z - h); iz <= (int) Math.floor(z + h); iz++) {
                        AABB a = cell(ix, iy, iz);
                        if (a != NONE && x + h > ix + a.minX && x - h < ix + a.maxX && y + h > iy + a.minY
                                && y - h < iy + a.maxY && z + h > iz + a.minZ && z - h < iz + a.maxZ)
                            best = Math.max(best, iy + a.maxY);
                    }
            return best;
        }
    }
}
