package io.github.evmefen.profetsettings;

/** An animated scene drawn in a setting's preview tile. */
public abstract class Preview {
    /** When 0 or more, every preview clock is pinned at this time; -1 lets the clocks run. */
    public static float debugTime = -1f;

    private boolean started;
    private int signature;
    private double start;

    /** Draws the scene into the tile at (x, y), w by h. */
    public abstract void render(Gfx g, Ctx c, int x, int y, int w, int h);

    /** Milliseconds within a loop of {@code period}; the loop restarts when {@code signature} changes. */
    protected float clock(Ctx c, int signature, float period) {
        if (debugTime >= 0) return debugTime;
        double now = Motion.now();
        if (!started || signature != this.signature) {
            started = true;
            this.signature = signature;
            start = now;
        }
        return period <= 0 ? 0 : (float) ((now - start) % period);
    }

    protected float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }
}
