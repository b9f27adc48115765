/*
 * Checks the golem button that the screen-init hook adds to the pause menu to open the mod
 * settings, and MenuButton's placement rules. golem() builds the pause screen, runs the hook and
 * returns the first widget it added. rowXs lists the x of every 20-wide widget on the row of
 * widget 3. The tests cover joining that row, moving aside when another widget covers the golem,
 * and the choice saved in menu_button.json and read again at start. The last test calls place and
 * free directly on small boxes.
 */
package io.github.evmefen.profetsettings;

import static io.github.evmefen.profetsettings.Game.click;
import static io.github.evmefen.profetsettings.MenuButton.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MenuButtonTest {
    @TempDir
    Path dir;
    Minecraft mc;
    PauseScreen pause;

    @BeforeEach
    void start() {
        mc = Game.start(dir);
        ProfetSettings.register("a", () -> Game.mod("a", "Alpha", "", new boolean[1]));
    }

    /** The pause menu as the game opens it, with the screen-init hook run; the golem button, or null. */
    AbstractWidget golem() {
        pause = new PauseScreen();
        mc.gui.setScreen(pause);
        int n = pause.widgets().size();
        ProfetEntry.screenInit(pause, pause.width, pause.height, pause.widgets(), pause.widgets()::add);
        // The hook's widget is the first one past the menu's own, at index n.
        return pause.widgets().size() > n ? pause.widgets().get(n) : null;
    }

    List<Integer> rowXs() {
        // Widget 3's y marks the row of small buttons.
        return pause.widgets().stream().filter(w -> w.getWidth() == 20 && w.getY() == pause.widgets().get(3).getY())
                .map(AbstractWidget::getX).toList();
    }

    @Test
    void theGolemJoinsTheRowOfSmallButtonsAndOpensTheSettings() {
        AbstractWidget golem = golem();
        // 68 is three 20-wide buttons with 4-pixel gaps; adding the golem widens the row by 24, so
        // it starts 12 further left. With a width of 427, row is 179 and the xs are 167, 191, 215
        // and 239.
        int row = (pause.width - 68) / 2;
        assertEquals(List.of(row - 12, row + 12, row + 36, row + 60), rowXs());
        assertEquals("Mod settings", golem.getTooltip().message().getString());
        click(pause, Game.centre(golem));
        assertTrue(ProfetSettings.isScreen(mc.gui.screen()));
    }

    @Test
    void aWidgetComingOverTheGolemMovesItAndSlidesTheRowBack() {
        AbstractWidget golem = golem();
        // A 30-wide button starting 5 pixels left of the golem covers it.
        pause.widgets().add(new Button.Plain(golem.getX() - 5, golem.getY(), 30, 20, Component.empty(), b -> {},
                Button.DEFAULT_NARRATION));
        // Drawing the screen is what makes the golem move to the corner and the row close up at
        // row, row + 24, row + 48.
        mc.gui.render(0, 0);
        int row = (pause.width - 68) / 2;
        assertEquals(List.of(row, row + 24, row + 48), rowXs());
        assertEquals(List.of(4, 4), List.of(golem.getX(), golem.getY()));
    }

    @Test
    void theChoiceOnTheSettingsPagePlacesTheGolemAndIsKeptAcrossStarts() {
        mc.gui.setScreen(ProfetSettings.screen(null, "a"));
        ProfetSettingsScreen s = (ProfetSettingsScreen) mc.gui.screen();
        s.debugRevealRow(setting().key);
        // One click steps the choice from automatic to top left.
        click(s, s.debugPoint(setting().key, -1));
        AbstractWidget golem = golem();
        assertEquals(List.of(4, 4), List.of(golem.getX(), golem.getY()));
        assertTrue(Files.isRegularFile(dir.resolve("config/profet_settings/menu_button.json")));
        // Starting in another folder finds no file and reads automatic; starting again on dir
        // reads the saved top left.
        Game.start(dir.resolve("other"));
        assertEquals(AUTO, get());
        mc = Game.start(dir);
        assertEquals(TOP_LEFT, get());
        // With the choice off, the hook adds no widget.
        setting().change(s.mod, OFF);
        assertNull(golem());
    }

    @Test
    void placeFindsAFreeSpotOrNone() throws Exception {
        Box corner = new Box(4, 4, 20, 20);
        // Boxes are x, y, width, height. A neighbour starting at 24 only touches the corner, but
        // one at 23, 23 overlaps it by a pixel; a box reaching past the width of 100 is not free
        // either.
        assertTrue(free(corner, 100, 60, List.of(new Box(24, 4, 20, 20))));
        assertFalse(free(corner, 100, 60, List.of(new Box(23, 23, 5, 5))));
        assertFalse(free(new Box(90, 4, 20, 20), 100, 60, List.of()));
        // The corner is taken, so the spot moves right to 4 + 20 + 4 = 28.
        assertEquals(new Spot(28, 4, false), place(TOP_LEFT, 100, 60, List.of(corner), true));
        // 100 - 4 - 20 = 76 and 60 - 4 - 20 = 36.
        assertEquals(new Spot(76, 36, false), place(BOTTOM_RIGHT, 100, 60, List.of(), true));
        // A box over the whole top half leaves no spot at the top right.
        assertNull(place(TOP_RIGHT, 100, 60, List.of(new Box(0, 0, 100, 30)), true));
        assertNull(place(OFF, 100, 60, List.of(), true));
        // Automatic joins a row only when it may and when the spot after the row is free.
        List<Box> row = List.of(new Box(40, 30, 20, 20));
        // The lone button centred at 50 becomes a row 44 wide, starting at (100 - 44) / 2 = 28, so
        // the golem goes to 28 + 24 = 52 and the flag marks the row joined.
        assertEquals(new Spot(52, 30, true), place(AUTO, 100, 60, row, true));
        assertEquals(new Spot(4, 4, false), place(AUTO, 100, 60, row, false));
        // The 5-pixel box sits in the spot after the row, so the golem goes to the corner instead.
        assertEquals(new Spot(4, 4, false), place(AUTO, 100, 60, List.of(row.get(0), new Box(70, 30, 5, 5)), true));
        // An unreadable choice falls back to automatic.
        Files.createDirectories(file().getParent());
        Files.writeString(file(), "{oops");
        mc = Game.start(dir);
        assertEquals(AUTO, get());
    }
}
