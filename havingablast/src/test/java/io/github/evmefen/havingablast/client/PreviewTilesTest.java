/*
 * Paints the settings page's preview tile through Page and checks it. Every setting's scene must
 * play a full, changing loop, and repair scenes must end as they began. Settings must change what
 * is drawn, each style must draw its own boom, a style that cannot load must fall back to classic,
 * and one seed must replay the same frames. The game and mod start once for the class, and each
 * test resets Config's public fields. PvScene.lastPeriod is read after painting a tile to get the
 * loop length of the scene just painted.
 */
package io.github.evmefen.havingablast.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.evmefen.havingablast.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The preview tiles of the mod's settings page, painted through the library's screen. */
class PreviewTilesTest {
    /** The colour of the notes under a scene. */
    static final int NOTE = 0xFFF0A566;

    @TempDir
    static Path dir;

    @BeforeAll
    static void start() {
        // Page.start builds the game and starts the mod once; every test's pages share it.
        Page.start(dir);
    }

    @BeforeEach
    void defaults() throws Exception {
        for (Field f : Config.class.getFields()) f.set(Config.get(), f.get(new Config()));
    }

    @Test
    void everyKindPlaysItsWholeLoopAndRepairPagesEndRebuilt() {
        Config.get().tntRepair = true;
        for (String key : new String[] {"style", "visuals", "intensity", "pops", "maxDebris", "repairAnimation",
                "repairDelaySeconds", "repairSpeed", "creeperRepair", "tntRepair", "bedRepair", "anchorRepair",
                "crystalRepair", "fireballRepair", "witherRepair"}) {
            Page p = new Page().show(key);
            BufferedImage first = p.tile(0);
            // The loop length is read only after a tile has been painted for this scene.
            float end = PvScene.lastPeriod;
            Set<Integer> looks = new HashSet<>();
            // One tile every 100 ms, with each tile's pixels hashed so distinct frames can be
            // counted.
            for (float ms = 0; ms < end; ms += 100) looks.add(Arrays.hashCode(Page.pixels(p.tile(ms))));
            // At least three quarters of the samples must differ. A 5000 ms loop, for example,
            // gives 50 samples and needs more than 37.5 distinct ones.
            assertTrue(looks.size() > end / 100 * 0.75, key + ": " + looks.size());
            // The source pops back in, but a fireball or skull is spent. Above the key hint, which
            // shows only before the bang; a spinning crystal may turn a pixel.
            if (key.matches("(creeper|tnt|bed|anchor|crystal)Repair"))
                assertTrue(Page.diff(first.getSubimage(0, 0, 396, 240), p.tile(end - 0.01f).getSubimage(0, 0, 396, 240)) < 200, key);
        }
    }

    @Test
    void eachSettingChangesItsScene() {
        Page p = new Page();
        // A fraction of 0 or 1 clicks the slider at either end of its track.
        p.click("intensity", 0);
        // Counts every pixel that is not backdrop, a measure of how much the scene draws.
        int small = Page.count(p.tile(1300), -1);
        p.click("intensity", 1);
        assertTrue(Page.count(p.tile(1300), -1) > 1.5 * small);

        p.click("maxDebris", 0);
        int few = Page.count(p.tile(1600), -1);
        p.click("maxDebris", 1);
        assertTrue(Page.count(p.tile(1600), -1) > few + 4000);

        Config.get().tntRepair = true;
        p.click("repairDelaySeconds", 0);
        p.tile(0);
        float soon = PvScene.lastPeriod;
        p.click("repairDelaySeconds", 1);
        p.tile(0);
        // The longest delay must add more than two seconds to the loop.
        assertTrue(PvScene.lastPeriod > soon + 2000);

        p.click("repairSpeed", 0);
        p.tile(0);
        float slow = PvScene.lastPeriod;
        p.click("repairSpeed", 1);
        p.tile(0);
        // The fastest speed must cut more than two seconds from the loop.
        assertTrue(PvScene.lastPeriod < slow - 2000);

        assertEquals(0, Page.count(p.show("creeperRepair").tile(1000), NOTE));
        // A fraction of -1 clicks the control itself, here switching creeper repair on, which adds
        // the notes under the scene.
        p.click("creeperRepair", -1);
        assertTrue(Page.count(p.tile(1000), NOTE) > 100);
    }

    @Test
    void eachStyleDrawsItsOwnBoom() {
        Page p = new Page().show("style");
        assertTrue(Page.count(p.tile(1150), Page.HALO) > 2000);
        for (String sheet : new String[] {"", "_top", "_wave", "_puff"})
            assertNotNull(Minecraft.getInstance().getTextureManager().getTexture(
                Identifier.fromNamespaceAndPath("havingablast", "fx/style_halo" + sheet)), sheet);
        // Each click moves style on by one, from halo to classic and then to vanilla.
        p.click("style", -1);
        assertEquals("classic", Config.get().style);
        BufferedImage classic = p.tile(1150);
        assertEquals(0, Page.count(classic, Page.HALO));
        assertTrue(Page.count(classic, Page.SPRITES) > 2000);
        p.click("style", -1);
        BufferedImage vanilla = p.tile(1150);
        assertEquals(0, Page.count(vanilla, Page.HALO) + Page.count(vanilla, Page.SPRITES));
    }

    @Test
    void aStyleWhoseFilesAreMissingFallsBackToTheClassicBoom() throws Exception {
        // load is private and static, so it is reached by reflection and invoked with a null
        // target.
        Method load = Styles.class.getDeclaredMethod("load", String.class);
        load.setAccessible(true);
        PrintStream was = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // Standard error is captured to read the message and is put back in finally even if the
        // call throws.
        System.setErr(new PrintStream(err, true));
        Object none;
        try {
            none = load.invoke(null, "sparkles");
        } finally {
            System.setErr(was);
        }
        assertNull(none);
        assertTrue(err.toString().contains("cannot load explosion style sparkles"), err.toString());
        // As if the halo's own files were the missing ones.
        Field sheets = Styles.class.getDeclaredField("SHEETS");
        sheets.setAccessible(true);
        // Puts load's null result under halo in the private cache, so the halo looks as if it
        // failed to load; the entry is removed again after one tile.
        Map<String, Object> loaded = (Map<String, Object>) sheets.get(null);
        loaded.put("halo", none);
        BufferedImage t = new Page().show("style").tile(1150);
        loaded.remove("halo");
        assertEquals(0, Page.count(t, Page.HALO));
        assertTrue(Page.count(t, Page.SPRITES) > 2000);
    }

    @Test
    void theSameSeedReplaysTheSameBlastAndAnotherSettingRebuildsIt() {
        BufferedImage once = new Page().show("maxDebris").tile(1200);
        Page p = new Page().show("maxDebris");
        // Two pages showing the same setting paint the same frame, pixel for pixel.
        assertEquals(0, Page.diff(once, p.tile(1200)));
        Config.get().intensity = 150;
        // Changing intensity rebuilds the blast, and setting it back replays the first one
        // exactly.
        assertTrue(Page.diff(once, p.tile(1200)) > 1000);
        Config.get().intensity = 100;
        assertEquals(0, Page.diff(once, p.tile(1200)));
    }
}
