package io.github.evmefen.havingablast.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** -Dhavingablast.style, read once when the styles are first used (this class runs in a process of its own). */
class ForcedStyleTest {
    static {
        System.setProperty("havingablast.style", "classic");
    }

    @TempDir
    static Path dir;

    @Test
    void thePropertyForcesAStyleOverTheConfig() {
        Page.start(dir);
        BufferedImage t = new Page().show("style").tile(1150);
        assertEquals(0, Page.count(t, Page.HALO));
        assertTrue(Page.count(t, Page.SPRITES) > 2000);
    }
}
