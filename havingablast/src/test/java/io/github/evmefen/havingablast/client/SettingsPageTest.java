/*
 * Checks the mod's settings page together with the JSON config file behind it, with Page started
 * once on a temporary directory shared by the whole class. Before each test the config file is
 * deleted and Config's cached instance is cleared through reflection, so the next Config.get()
 * reads the disk again. The tests check three things: a change made on the page reaches memory,
 * the file and a later read; a missing or unparseable file falls back to the defaults; and an
 * unknown style still draws as a halo.
 */
package io.github.evmefen.havingablast.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import io.github.evmefen.havingablast.Config;
import io.github.evmefen.havingablast.HavingABlast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's settings page in the library, and its config file. */
class SettingsPageTest {
    /**
     * Static, so every test shares one directory and Page.start runs on it only once.
     */
    @TempDir
    static Path dir;
    static Path file;

    @BeforeAll
    static void start() throws Exception {
        Page.start(dir);
        // Only the config folder is created here; the file itself appears when the config is
        // saved.
        file = Files.createDirectories(dir.resolve("config")).resolve("havingablast.json");
    }

    /** The next start of the game: the config is read from disk again. */
    static Config restart() throws Exception {
        // Writing null to the static field (null receiver) drops the cached config, so the
        // following Config.get() builds it again from the file.
        Field live = Config.class.getDeclaredField("live");
        live.setAccessible(true);
        live.set(null, null);
        return Config.get();
    }

    @BeforeEach
    void noFile() throws Exception {
        // With the file gone and the cache cleared, each test starts from the defaults whatever
        // ran before it.
        Files.deleteIfExists(file);
        restart();
    }

    @Test
    void initShowsTheTwoGroupsAndEveryChangeIsSavedAndReadBack() throws Exception {
        assertEquals("fabric", HavingABlast.loader());
        Page p = new Page();
        assertEquals("style", p.show("style").screen.debugPreviewKind());
        assertEquals("repair.skull", p.show("witherRepair").screen.debugPreviewKind());
        // Turning pops off is then checked in memory, in the file's text and in a fresh read.
        p.click("pops", -1);
        assertFalse(Config.get().pops);
        assertTrue(Files.readString(file).contains("\"pops\": false"));
        assertFalse(restart().pops);
    }

    @Test
    void aMissingOrBrokenFileGivesTheDefaultsAndAnUnknownStyleReadsAsHalo() throws Exception {
        // Comparing Gson output compares every serialised field of the defaults at once.
        String defaults = new Gson().toJson(new Config());
        PrintStream was = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // Autoflush keeps the captured error text complete; the finally block puts the real stream
        // back even if an assertion fails.
        System.setErr(new PrintStream(err, true));
        try {
            // The file is absent here, and unparseable on the next read; both must give the
            // defaults and between them print both messages checked below.
            assertEquals(defaults, new Gson().toJson(restart()));
            Files.writeString(file, "{ broken");
            assertEquals(defaults, new Gson().toJson(restart()));
        } finally {
            System.setErr(was);
        }
        assertTrue(err.toString().contains("using the defaults"), err.toString());
        assertTrue(err.toString().contains("cannot read"), err.toString());

        // The unknown name is kept as written, but the tile is still painted with more than 2000
        // halo-coloured pixels.
        Files.writeString(file, "{\"style\": \"sparkles\"}");
        assertEquals("sparkles", restart().style);
        assertTrue(Page.count(new Page().show("style").tile(1150), Page.HALO) > 2000);
    }
}
