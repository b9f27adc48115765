package net.minecraft.util;

import java.util.Random;

/** Stand-in for the game's random source: a seeded sequence of numbers. */
public final class RandomSource {
    private final Random random;

    private RandomSource(long seed) {
        random = new Random(seed);
    }

    public static RandomSource create(long seed) {
        return new RandomSource(seed);
    }

    public float nextFloat() {
        return random.nextFloat();
    }
}
