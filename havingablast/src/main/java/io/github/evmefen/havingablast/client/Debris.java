package io.github.evmefen.havingablast.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** One flying piece of a blast: a blasted block shrunk to {@link #size}, its flight baked beforehand. */
final class Debris {
    /** The block it was blasted out of. */
    BlockPos origin;
    /** The block it was, taken before it went; drawn as this in the world. */
    BlockState state;
    Blast blast;
    /** Its distance from the centre over the blast's reach, 0 to 1. */
    float reach;
    /** Its edge in blocks. */
    float size;
    /** Ticks after the blast when it takes off. */
    float launch;
    /** The tick (blast time) when it pops, set by Blasts.popTimes. */
    float popT;
    /** Ticks after launch when it comes to rest. */
    float restT;
    /**
     * The flight baked by Blasts.Physics: one run of 7 numbers from each bounce on, its start
     * (ticks after launch), position and velocity; the last run is the rest, with no velocity.
     */
    double[] path;
    /** Its fixed heading, and its tumble about its own x axis in radians a tick until it rests. */
    float yaw, tumble;
    /** In the world, its pop has ended in its poof, with the sound and crumbs that go with it. */
    boolean burst;

    /** Where its centre is {@code t} ticks after launch; before launch it is home. */
    void position(float t, double[] out) {
        int i = 0;
        while (i + 7 < path.length && path[i + 7] <= t) i += 7;
        double dt = Math.max(0, t - path[i]);
        // The rest run stands still; every other run falls.
        double fall = i + 7 < path.length ? Blasts.GRAVITY * dt * dt / 2 : 0;
        out[0] = path[i + 1] + path[i + 4] * dt;
        out[1] = path[i + 2] + path[i + 5] * dt - fall;
        out[2] = path[i + 3] + path[i + 6] * dt;
    }
}
