package net.minecraft.util;

import java.net.URI;

/** Stand-in for the game's utilities: the platform, whose opener here only prints the link, as there is no browser. */
public final class Util {
    private Util() {}

    /** The platform the game runs on. */
    public static final class Platform {
        public void openUri(URI uri) {
            System.out.println("Open " + uri);
        }
    }

    private static final Platform PLATFORM = new Platform();

    public static Platform getPlatform() {
        return PLATFORM;
    }
}
