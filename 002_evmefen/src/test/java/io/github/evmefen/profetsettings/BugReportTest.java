package io.github.evmefen.profetsettings;

import static io.github.evmefen.profetsettings.Game.click;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BugReportTest {
    @TempDir
    Path dir;
    Minecraft mc;

    @BeforeEach
    void start() {
        mc = Game.start(dir);
        ProfetSettings.register("a", () -> Game.mod("a", "Alpha", "someone/a", new boolean[1]));
        ProfetSettings.register("b", () -> Game.mod("b", "Beta", "someone/b", new boolean[1]));
        ProfetSettings.register("c", () -> Game.mod("c", "Gamma", "", new boolean[1]));
    }

    ProfetSettingsScreen open() {
        mc.gui.setScreen(ProfetSettings.screen(null, "a"));
        ProfetSettingsScreen s = (ProfetSettingsScreen) mc.gui.screen();
        click(s, Game.centre(Game.widget(s, "Report a bug")));
        return s;
    }

    void type(ProfetSettingsScreen s, int field, String text) {
        int[] b = s.box(field);
        click(s, b);
        for (char c : text.toCharArray()) s.charTyped(c);
    }

    @Test
    void theDraftIsSavedAsItChangesAndIsThereOnReopening() throws Exception {
        ProfetSettingsScreen s = open();
        assertEquals(List.of(true, "a"), List.of(s.bug, BugState.get().mod));
        type(s, 1, "Boom!");
        s.keyPressed("backspace");
        type(s, 2, "it flew");
        type(s, 3, "1. light");
        type(s, 4, "a bang");
        for (int item : new int[] {0, 5, 6}) click(s, s.box(item));
        BugState.Data d = BugState.get();
        List<Object> want = List.of("b", "Boom", "it flew", "1. light", "a bang", false, false);
        assertEquals(want, List.of(d.mod, d.title, d.what, d.steps, d.expected, d.mods, d.logs));
        assertTrue(Files.readString(BugState.file()).contains("\"Boom\""));
        ProfetSettings.debugReloadBugState();
        assertNotSame(d, BugState.get());
        d = BugState.get();
        assertEquals(want, List.of(d.mod, d.title, d.what, d.steps, d.expected, d.mods, d.logs));
        s.keyPressed("escape");
        assertFalse(s.bug);
        open();
        d = BugState.get();
        assertEquals(want, List.of(d.mod, d.title, d.what, d.steps, d.expected, d.mods, d.logs));
        ProfetSettings.debugResetBugState();
        assertEquals("", BugState.get().title);
        assertFalse(Files.exists(BugState.file()));
    }

    @Test
    void anUnreadableDraftStartsEmpty() throws Exception {
        Files.createDirectories(BugState.file().getParent());
        Files.writeString(BugState.file(), "{\"title\": null, \"logs\": false}");
        assertEquals(List.of("", false), List.of(BugState.get().title, BugState.get().logs));
        Files.writeString(BugState.file(), "{broken");
        ProfetSettings.debugReloadBugState();
        assertEquals(List.of("", true), List.of(BugState.get().title, BugState.get().logs));
    }
}
