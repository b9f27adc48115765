package io.github.evmefen.havingablast.client;

import net.minecraft.world.entity.item.PrimedTnt;

/**
 * The motion a primed TNT keeps for {@link Anticipation}, updated at the end of each of its ticks.
 * The PrimedTnt mixin holds one and hands it its tick and the {@link TntMotion} calls.
 */
public final class TntTrack implements TntMotion {
    /** The tick the fuse runs out; NaN before the first tick. */
    private float bang = Float.NaN;
    /** The age at which it was first seen out of its block; NaN until then. */
    private float seen = Float.NaN;
    /** The age at which it was last seen inside its block. */
    private float blocked = Float.NEGATIVE_INFINITY;
    /** The vertical motion of the last tick and of the one before. */
    private float dy, dyPrev;
    /** The tick it last landed on, far in the past before it has; how fast it was falling then. */
    private int landTick = Integer.MIN_VALUE;
    private float impact;
    private boolean ground;

    public void tick(PrimedTnt e) {
        bang = e.tickCount + e.getFuse();
        dyPrev = dy;
        dy = (float) (e.getY() - e.yo);
        if (e.onGround() && !ground) {
            landTick = e.tickCount;
            impact = -dyPrev;
        }
        ground = e.onGround();
    }

    @Override
    public float havingablast$bang(float partial) {
        return bang;
    }

    @Override
    public float havingablast$seen(float age) {
        if (Float.isNaN(seen)) seen = age;
        return seen;
    }

    @Override
    public float havingablast$blockedAt(boolean blocked, float age) {
        if (blocked) this.blocked = age;
        return this.blocked;
    }

    @Override
    public float havingablast$dyPrev() {
        return dyPrev;
    }

    @Override
    public int havingablast$landTick() {
        return landTick;
    }

    @Override
    public float havingablast$impact() {
        return impact;
    }
}
