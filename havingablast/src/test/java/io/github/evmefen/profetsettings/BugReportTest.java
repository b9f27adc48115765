/*
 * Drives the bug-report form of the settings screen the way a player would. Each test starts a
 * fresh game and a local ReportEndpoint that saves each report it receives as
 * reports/report-N.json. It also seeds latest.log and registers three mods, two with a repo and
 * one without. Helpers open the form from mod "a"'s page, type into numbered boxes, press Send and
 * read a saved report back as JSON. The tests cover how the draft in BugState's file is kept,
 * reloaded and reset. They also cover long-word wrapping, what a sent report carries, when a crash
 * report is attached, and what the page says when sending fails.
 */
package io.github.evmefen.profetsettings;

import static io.github.evmefen.profetsettings.Game.click;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import reportendpoint.ReportEndpoint;

class BugReportTest {
    @TempDir
    Path dir;
    Minecraft mc;
    ReportEndpoint reports;

    @BeforeEach
    void start() throws Exception {
        mc = Game.start(dir);
        // Its url() goes into ProfetSettings.reportEndpoint so the screen's sends reach it; stop()
        // shuts it after each test.
        reports = new ReportEndpoint(0, dir.resolve("reports"));
        ProfetSettings.reportEndpoint = reports.url();
        Files.createDirectories(dir.resolve("logs"));
        // This text is what a report's "log" field carries when the log is included.
        Files.writeString(dir.resolve("logs").resolve("latest.log"), "started\n");
        ProfetSettings.register("a", () -> Game.mod("a", "Alpha", "someone/a", new boolean[1]));
        ProfetSettings.register("b", () -> Game.mod("b", "Beta", "someone/b", new boolean[1]));
        // Mod "c" has an empty repo.
        ProfetSettings.register("c", () -> Game.mod("c", "Gamma", "", new boolean[1]));
    }

    @AfterEach
    void stop() {
        reports.stop();
    }

    ProfetSettingsScreen open() {
        // Null parent; clicking "Report a bug" puts the screen into bug mode.
        mc.gui.setScreen(ProfetSettings.screen(null, "a"));
        ProfetSettingsScreen s = (ProfetSettingsScreen) mc.gui.screen();
        click(s, Game.centre(Game.widget(s, "Report a bug")));
        return s;
    }

    void type(ProfetSettingsScreen s, int field, String text) {
        // A box is x, y, width, height; the click focuses the field, then each character goes
        // through charTyped.
        int[] b = s.box(field);
        click(s, b);
        for (char c : text.toCharArray()) s.charTyped(c);
    }

    void send(ProfetSettingsScreen s) {
        click(s, Game.centre(Game.widget(s, "Send")));
    }

    JsonObject report(int n) throws Exception {
        // Reports are numbered from 1 in the order received, so the n-th send read here is
        // report-n.json.
        return JsonParser.parseString(Files.readString(dir.resolve("reports").resolve("report-" + n + ".json"))).getAsJsonObject();
    }

    @Test
    void theDraftIsSavedAsItChangesAndIsThereOnReopening() throws Exception {
        ProfetSettingsScreen s = open();
        assertEquals(List.of(true, "a"), List.of(s.bug, BugState.get().mod));
        type(s, 1, "Boom!");
        // Backspace drops the "!", leaving the title "Boom".
        s.keyPressed("backspace");
        type(s, 2, "it flew");
        type(s, 3, "1. light");
        type(s, 4, "a bang");
        // Box 0 steps the draft's mod from "a" to "b"; boxes 5 and 6 turn off the mod list and the
        // log.
        for (int item : new int[] {0, 5, 6}) click(s, s.box(item));
        BugState.Data d = BugState.get();
        List<Object> want = List.of("b", "Boom", "it flew", "1. light", "a bang", false, false);
        assertEquals(want, List.of(d.mod, d.title, d.what, d.steps, d.expected, d.mods, d.logs));
        // Each edit reaches the draft file straight away, before any reload.
        assertTrue(Files.readString(BugState.file()).contains("\"Boom\""));
        // The reload drops the cached draft, so a new object read from the file must carry the
        // same values.
        ProfetSettings.debugReloadBugState();
        assertNotSame(d, BugState.get());
        d = BugState.get();
        assertEquals(want, List.of(d.mod, d.title, d.what, d.steps, d.expected, d.mods, d.logs));
        // Escape leaves bug mode; reopening from "a"'s page keeps the draft's mod "b", since that
        // mod is still registered.
        s.keyPressed("escape");
        assertFalse(s.bug);
        open();
        d = BugState.get();
        assertEquals(want, List.of(d.mod, d.title, d.what, d.steps, d.expected, d.mods, d.logs));
        // Resetting empties the draft and deletes its file.
        ProfetSettings.debugResetBugState();
        assertEquals("", BugState.get().title);
        assertFalse(Files.exists(BugState.file()));
    }

    @Test
    void anUnreadableDraftStartsEmptyAndOneForAModThatIsGoneTakesThePagesMod() throws Exception {
        Files.createDirectories(BugState.file().getParent());
        // This is the first read since Game.start dropped the cache: a null title reads as "" and
        // the stored false for logs is kept, while an unparseable file gives "" and true.
        Files.writeString(BugState.file(), "{\"title\": null, \"logs\": false}");
        assertEquals(List.of("", false), List.of(BugState.get().title, BugState.get().logs));
        Files.writeString(BugState.file(), "{broken");
        ProfetSettings.debugReloadBugState();
        assertEquals(List.of("", true), List.of(BugState.get().title, BugState.get().logs));
        // "gone" is not registered, so opening from "a"'s page replaces the mod and keeps the
        // title.
        Files.writeString(BugState.file(), "{\"mod\": \"gone\", \"title\": \"Boom\"}");
        ProfetSettings.debugReloadBugState();
        open();
        assertEquals(List.of("a", "Boom"), List.of(BugState.get().mod, BugState.get().title));
    }

    @Test
    void aWordWiderThanItsFieldBreaksInsideItAndItsEndStaysInView() {
        ProfetSettingsScreen s = open();
        // One word of 80 characters, far wider than the box.
        type(s, 1, "https://example.org/" + "x".repeat(60));
        int[] b = s.box(1), inBox = pixels(b[0], b[1], b[2], b[3]);
        // Right of the box and its frame, up to the screen's edge, nothing is drawn.
        assertTrue(IntStream.of(pixels(b[0] + b[2] + 1, b[1], s.width - b[0] - b[2] - 1, b[3])).allMatch(c -> c == Skin.WIN));
        type(s, 1, "/");
        // One more character changes what the box shows, so its view follows the end of the text.
        assertFalse(Arrays.equals(inBox, pixels(b[0], b[1], b[2], b[3])));
    }

    /** A region of the screen as painted now, in GUI pixels. */
    int[] pixels(int x, int y, int w, int h) {
        // The game runs at GUI scale 2, so each GUI pixel is 2 x 2 image pixels; a scan width of 2
        // * w packs the rows side by side.
        mc.gui.render(0, 0);
        return mc.gameRenderer.mainRenderTarget().image().image().getRGB(2 * x, 2 * y, 2 * w, 2 * h, null, 0, 2 * w);
    }

    @Test
    void aSentReportArrivesWithTheTextAndTheModListAndLogAsChosenAndTheDraftEmpties() throws Exception {
        // The version source gives "2.0+mc" for every id, and the mod list says "2.0"; the report
        // below must read "2.0".
        ProfetSettings.versionSource(id -> "2.0+mc");
        ProfetSettings.envSource(new ProfetSettings.EnvInfo() {
            public String loaderName() {
                return "fabric";
            }

            public String loaderVersion() {
                return "0.16";
            }

            public List<ProfetSettings.ModEntry> mods() {
                return List.of(new ProfetSettings.ModEntry("a", "Alpha", "2.0"));
            }
        });
        ProfetSettingsScreen s = open();
        type(s, 1, "Boom");
        type(s, 2, "it flew");
        type(s, 3, "1. light");
        type(s, 4, "a bang");
        send(s);
        assertEquals("Sent as report #1", s.sent);
        JsonObject r = report(1);
        // The repo comes from registration and the log text from latest.log.
        assertEquals(List.of("a", "2.0", "someone/a", "Boom", "it flew", "1. light", "a bang", "fabric", "0.16", "started\n"),
                Stream.of("mod", "version", "repo", "title", "what", "steps", "expected", "loader", "loaderVersion", "log")
                        .map(k -> r.get(k).getAsString()).toList());
        assertEquals("Alpha", r.getAsJsonArray("mods").get(0).getAsJsonObject().get("name").getAsString());
        // Opened from the settings, so no crash is attached.
        assertFalse(r.has("crash"));
        // After a successful send the draft's texts are empty on disk too.
        ProfetSettings.debugReloadBugState();
        BugState.Data d = BugState.get();
        assertEquals(List.of("", "", "", ""), List.of(d.title, d.what, d.steps, d.expected));
        // With the mod list and log turned off, the report carries no mods, loader or log.
        click(s, s.box(5));
        click(s, s.box(6));
        type(s, 1, "Again");
        send(s);
        JsonObject again = report(2);
        assertEquals(List.of("Again", false, false, false),
                List.of(again.get("title").getAsString(), again.has("mods"), again.has("loader"), again.has("log")));
    }

    @Test
    void theCrashReportGoesOnlyFromTheToastAndOnlyForTheModItNames() throws Exception {
        Path f = dir.resolve("crash-reports").resolve("crash-1.txt");
        Files.createDirectories(f.getParent());
        Files.writeString(f, "at a.Go.run(Go.java:3)\n");
        // Dated an hour before the session start; the rescan is needed for CrashPrompt to see the
        // new file.
        Files.setLastModifiedTime(f, FileTime.fromMillis(CrashPrompt.sessionStart() - 3_600_000));
        CrashPrompt.rescanForTest();
        assertTrue(CrashPrompt.pending());
        // Opening from the prompt attaches the crash text unchanged.
        CrashPrompt.open(null);
        ProfetSettingsScreen s = (ProfetSettingsScreen) mc.gui.screen();
        send(s);
        assertEquals("at a.Go.run(Go.java:3)\n", report(1).get("crash").getAsString());
        // Stepped to a mod the report does not name.
        click(s, s.box(0));
        send(s);
        assertFalse(report(2).has("crash"));
        // Opened from the settings, not the toast.
        s = open();
        // Even with the mod stepped to "a", which the crash names, nothing is attached, because
        // this form was opened from the settings.
        click(s, s.box(0));
        send(s);
        assertEquals("a", report(3).get("mod").getAsString());
        assertFalse(report(3).has("crash"));
    }

    @Test
    void withTheEndpointRefusingOrDownThePageSaysSoAndKeepsTheDraft() throws Exception {
        ProfetSettingsScreen s = open();
        type(s, 1, "Boom");
        String url = reports.url();
        // Changing "v1" to "v2" gives a path the endpoint answers with 404.
        ProfetSettings.reportEndpoint = url.replace("v1", "v2");
        send(s);
        assertEquals("Not sent, the draft is kept: java.io.IOException: HTTP 404", s.sent);
        ProfetSettings.reportEndpoint = url;
        // With the endpoint stopped, the send cannot connect at all.
        reports.stop();
        send(s);
        assertTrue(s.sent.startsWith("Not sent, the draft is kept: java.net.ConnectException"), s.sent);
        mc.gui.render(0, 0);
        ProfetSettings.debugReloadBugState();
        assertEquals("Boom", BugState.get().title);
        // Neither failed send produced a report.
        assertFalse(Files.exists(dir.resolve("reports").resolve("report-1.json")));
    }
}
