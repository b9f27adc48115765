package io.github.evmefen.havingablast.repair;

/** How fast blast holes rebuild. */
public final class Repair {
    /** A hole up to this many blocks rebuilds at the base pace; about one TNT crater. */
    private static final int SMALL = 100;
    /** Blocks a tick at 100 %: a small hole in about 40 ticks (2 s). */
    private static final float BASE = SMALL / 40f;

    private Repair() {}

    /**
     * Blocks rebuilt per tick for a hole of {@code blocks} at {@code speedPercent}. Past a small hole
     * the pace grows with the square root of the size, so a hole four times as big takes twice as
     * long, not four times.
     */
    public static float perTick(int blocks, int speedPercent) {
        return BASE * (float) Math.sqrt(Math.max(1f, blocks / (float) SMALL)) * speedPercent / 100f;
    }
}
