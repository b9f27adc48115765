/*
 * Checks when a crash report found at startup leads to an offer to report it (CrashPrompt.pending)
 * and a toast on the title screen. Two mods are registered once for the class: "boomy" with a repo
 * and "quiet" without one. startAfter starts a fresh game in its own folder, writes one crash
 * report dated relative to the session start and rescans. The tests cover the toast opening the
 * bug form, a single offer per report, the age window, and which mods can be named. A last test
 * checks that only the head of a report, not its tags, names a mod.
 */
package io.github.evmefen.profetsettings;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CrashToastTest {
    static final long HOUR = 3_600_000L;
    @TempDir
    Path dir;
    Minecraft mc;

    @BeforeAll
    static void mods() {
        // Registered once in @BeforeAll; each test then starts its own games through startAfter.
        ProfetSettings.register("boomy", () -> Game.mod("boomy", "Boomy", "someone/boomy", new boolean[1]));
        ProfetSettings.register("quiet", () -> Game.mod("quiet", "Quiet", "", new boolean[1]));
    }

    /** A start of the game on {@code game} with a crash report of {@code text}, written {@code age} before the start. */
    void startAfter(String game, String text, long age) throws Exception {
        // A separate folder per call keeps an earlier call's report out of the scan.
        mc = Game.start(dir.resolve(game));
        Path f = dir.resolve(game).resolve("crash-reports").resolve("crash-" + game + ".txt");
        Files.createDirectories(f.getParent());
        Files.writeString(f, text);
        // A positive age dates the file before this run; a negative age dates it after the start.
        Files.setLastModifiedTime(f, FileTime.fromMillis(CrashPrompt.sessionStart() - age));
        CrashPrompt.rescanForTest();
    }

    @Test
    void aRecentCrashNamingAModOffersItsBugReport() throws Exception {
        startAfter("g", "java.lang.NullPointerException\n\tat boomy.Blast.go(Blast.java:3)\n", HOUR);
        TitleScreen title = new TitleScreen();
        mc.gui.setScreen(title);
        // The screen-init hook runs by hand with the title's widget list; the toast is the widget
        // it adds last.
        ProfetEntry.screenInit(title, title.width, title.height, title.widgets(), title.widgets()::add);
        CrashToast toast = (CrashToast) title.widgets().get(title.widgets().size() - 1);
        mc.gui.render(0, 0);
        Game.click(title, Game.centre(toast));
        ProfetSettingsScreen s = (ProfetSettingsScreen) mc.gui.screen();
        assertTrue(s.bug);
        // The draft records the named mod and the report's file name, and the offer ends.
        assertEquals(List.of("boomy", "crash-g.txt"), List.of(BugState.get().mod, BugState.get().crashSeen));
        assertFalse(CrashPrompt.pending());
    }

    @Test
    void aReportIsOfferedOnceAndOnlyForARegisteredModFromBeforeThisRun() throws Exception {
        String boomy = "at boomy.Blast.go(Blast.java:3)\n";
        startAfter("once", boomy, HOUR);
        assertTrue(CrashPrompt.pending());
        // Once dismissed, neither a rescan nor rereading the draft brings the offer back, since
        // the draft keeps the dismissal.
        CrashPrompt.dismiss();
        assertFalse(CrashPrompt.pending());
        CrashPrompt.rescanForTest();
        ProfetSettings.debugReloadBugState();
        assertFalse(CrashPrompt.pending());
        // Resetting the draft forgets the report, so it is offered again.
        ProfetSettings.debugResetBugState();
        assertTrue(CrashPrompt.pending());
        // -1000 dates the report one second into this run, so it is not offered.
        startAfter("now", boomy, -1000);
        assertFalse(CrashPrompt.pending());
        // At 25 hours the report is too old to offer, while one hour is recent enough.
        startAfter("old", boomy, 25 * HOUR);
        assertFalse(CrashPrompt.pending());
        // The frame names no registered mod.
        startAfter("none", "at other.Thing.go(Thing.java:3)\n", HOUR);
        assertFalse(CrashPrompt.pending());
        // "quiet" is registered but has an empty repo.
        startAfter("norepo", "at quiet.Thing.go(Thing.java:3)\n", HOUR);
        assertFalse(CrashPrompt.pending());
    }

    @Test
    void onlyTheHeadOfAReportAndNotItsTagsNameAMod() {
        // In these two cases case and the underscore make no difference: "My_Mod" matches "my_mod"
        // and "mymod".
        assertTrue(CrashPrompt.names(CrashPrompt.head(List.of("Mod: My_Mod")), "my_mod"));
        assertTrue(CrashPrompt.names(CrashPrompt.head(List.of("at mymod.A.b(A.java)")), "My_Mod"));
        // Here "boomy" appears only in a jar tag on a stack line, under a transformer audit, and
        // after the blank line, and none of these count.
        assertFalse(CrashPrompt.names(CrashPrompt.head(List.of(
                "\tat x.A.b(A.java) ~[boomy.jar:?] {re:boomy}",
                "Transformer Audit:",
                "  boomy.Mixin",
                "",
                "A detailed walkthrough of the error",
                "boomy")), "boomy"));
    }
}
