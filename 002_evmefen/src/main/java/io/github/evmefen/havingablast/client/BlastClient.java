package io.github.evmefen.havingablast.client;

import io.github.evmefen.havingablast.Config;

import net.minecraft.util.RandomSource;

/** The client's view of the settings. */
final class BlastClient {
    private BlastClient() {}

    /** Cartoon explosions are on; off, everything is drawn as in the game. */
    static boolean visuals() {
        return Config.get().visuals;
    }

    /** A flying piece's edge in blocks. */
    static float debrisSize(RandomSource r) {
        return 0.45f + 0.3f * r.nextFloat();
    }
}
