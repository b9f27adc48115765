package io.github.evmefen.profetsettings;

/** Time and easing for the library's animations. */
final class Motion {
    private Motion() {}

    /** An easing curve over 0..1. */
    interface Easing {
        float at(float u);
    }

    /** Starts fast and settles softly (cubic ease-out). */
    static final Easing SOFT = u -> 1 - (1 - u) * (1 - u) * (1 - u);

    /** Milliseconds on a monotonic clock. */
    static double now() {
        return System.nanoTime() / 1e6;
    }

    /** How far {@code now} is through {@code duration} from {@code start}, clamped to 0..1. */
    static float progress(double start, double duration, double now) {
        return (float) Math.max(0, Math.min(1, (now - start) / duration));
    }
}
