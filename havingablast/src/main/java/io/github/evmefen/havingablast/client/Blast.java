package io.github.evmefen.havingablast.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** One explosion as the client shows it: where and how big, its flying pieces and its boom. */
final class Blast {
    final Vec3 center;
    final float radius;
    /**
     * How far from the centre the blast's timing spreads: the radius, or the radius of a ball of
     * the removed blocks when that is larger, plus one block. Launches and the rim wobble are
     * delayed by the distance over this.
     */
    final float reach;
    /** Seeds everything random about the blast, so the same seed replays the same blast. */
    final long seed;
    /** The tick the blast went off; NaN until it is known. */
    float t0 = Float.NaN;
    /** Whether the ground around is open: 0 not measured yet, 1 open, -1 closed (see Styles.open). */
    byte open;
    /** Whether the style cloud was last seen from above (see Styles.submit). */
    boolean fromAbove;
    /** The boom's measurements; null until they are taken. */
    Boom.Params fx;
    /** The flying pieces. */
    final List<Debris> debris = new ArrayList<>();
    /** The latest of their pops, as Blasts.popTimes gave it. */
    float lastPop;
    /** The crater rim, filled by Rim.collect: packed positions, their states then, and their delays. */
    long[] rim;
    BlockState[] rimState;
    float[] rimDelay;

    /** {@code blocks} is how many blocks the explosion removed, flying or not. */
    Blast(Vec3 center, float radius, int blocks, long seed) {
        this.center = center;
        this.radius = radius;
        this.seed = seed;
        // A ball of n blocks has a radius of the cube root of 3n / 4π, about 0.62 × ∛n.
        reach = Math.max(radius, 0.62f * (float) Math.cbrt(blocks)) + 1;
    }
}
