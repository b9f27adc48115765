/*
 * Checks the settings screen with two mods built by mod(). Each has a toggle tied to scene kind
 * "k", a 10 to 20 range shown with " u", a choice of three names and twelve more toggles in groups
 * titled "More". The first three settings read and write the shared array v, and the tests count
 * onChange calls, scene builds and frames drawn. The tests click controls through debugPoint,
 * scroll, point at rows, and draw at each GUI scale. They also check locking every setting, an
 * extra test group, and a mod whose builder throws.
 */
package io.github.evmefen.profetsettings;

import static io.github.evmefen.profetsettings.Game.click;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Only the first test has an order, so it runs first and its opening check sees screen() before
 * this class has registered any mod, getting the parent back.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SettingsScreenTest {
    @TempDir
    Path dir;
    Minecraft mc;
    Screen parent;
    /**
     * Toggle as 0 or 1, range value starting at 10, choice index.
     */
    final int[] v = {0, 10, 0};
    int changes, built, drawn;
    float clock;

    /** A scene that counts its frames and reads its clock. */
    final class Tile extends Preview {
        @Override
        public void render(Gfx g, Ctx c, int x, int y, int w, int h) {
            // Every frame must get a 198 x 150 tile, at each GUI scale too.
            assertEquals(List.of(198, 150), List.of(w, h));
            clock = clock(c, 1, 1000);
            drawn++;
        }
    }

    @BeforeEach
    void start() {
        mc = Game.start(dir);
        parent = new PauseScreen();
    }

    ModDef mod(String id, String name) {
        // The scene builder counts builds, so a scene reused across frames leaves built at 1.
        ModDef m = new ModDef(id, name, name, "1.0", "", id + ":icon.png").scene("k", d -> {
            built++;
            return new Tile();
        });
        m.onChange = () -> changes++;
        // "none" is a kind without a scene.
        m.group("G", Setting.bool("b", "B", "", () -> v[0] != 0, x -> v[0] = x ? 1 : 0, false).preview("k"),
                Setting.range("r", "R", "", 10, 20, () -> v[1], x -> v[1] = x, 10).format(x -> x + " u").preview("none"),
                Setting.choice("c", "C", "", new String[] {"x", "y", "z"}, () -> v[2], x -> v[2] = x, 0));
        // Twelve more groups, so with "G" and the menu-button group a mod has 14.
        for (int i = 0; i < 12; i++) m.group("More", Setting.bool("m" + i, "M", "", () -> false, x -> {}, false));
        return m;
    }

    ProfetSettingsScreen open(String id) {
        // Registered as "b" before "a", yet mods() lists Alpha before Beta.
        ProfetSettings.register("b", () -> mod("b", "Beta"));
        ProfetSettings.register("a", () -> mod("a", "Alpha"));
        mc.gui.setScreen(ProfetSettings.screen(parent, id));
        return (ProfetSettingsScreen) mc.gui.screen();
    }

    Setting setting(ProfetSettingsScreen s, String key) {
        return s.mod.groups.stream().flatMap(g -> g.items().stream()).filter(x -> x.key.equals(key)).findFirst().orElseThrow();
    }

    @Test
    @Order(1)
    void opensOnTheModsPageAndSwitchesBetweenMods() {
        assertSame(parent, ProfetSettings.screen(parent, "b"));
        ProfetSettingsScreen s = open("b");
        assertEquals("b", s.mod.id);
        assertTrue(ProfetSettings.isScreen(s));
        assertFalse(ProfetSettings.isScreen(parent));
        List<ModDef.Group> groups = s.mod.groups;
        assertEquals(14, groups.size());
        // The last group holds only the menu-button setting.
        assertEquals(List.of(MenuButton.setting().key), groups.get(13).items().stream().map(x -> x.key).toList());
        click(s, Game.centre(Game.widget(s, "Alpha")));
        assertEquals("a", s.mod.id);
        // With no id the page opens on "a".
        assertEquals("a", open(null).mod.id);
        click(s, Game.centre(Game.widget(s, "Done")));
        assertSame(parent, mc.gui.screen());
    }

    @Test
    void eachControlChangesItsSettingThenRunsOnChange() {
        ProfetSettingsScreen s = open("a");
        click(s, s.debugPoint("b", -1));
        assertEquals(List.of(1, 1), List.of(v[0], changes));
        // Halfway along 10 to 20 gives 15, shown as "15 u".
        click(s, s.debugPoint("r", 0.5f));
        assertEquals("15 u", setting(s, "r").shown());
        click(s, s.debugPoint("r", 1f));
        assertEquals(20, v[1]);
        // Each click steps the choice 0, 1, 2 and back to 0.
        for (int want : new int[] {1, 2, 0}) {
            click(s, s.debugPoint("c", -1));
            assertEquals(want, v[2]);
        }
        // One toggle, two slider clicks and three choice clicks make 6 changes.
        assertEquals(6, changes);
        // A value from elsewhere is kept within the range, and a choice wraps around its names.
        setting(s, "r").change(s.mod, 99);
        setting(s, "c").change(s.mod, -1);
        assertEquals(List.of(20, 2), List.of(v[1], v[2]));
    }

    @Test
    void scrollingBringsRowsBelowTheFoldIntoView() {
        ProfetSettingsScreen s = open("a");
        // Rows below height - 26 are out of view.
        int top = s.debugPoint("b", -1)[1], fold = s.height - 26;
        assertTrue(s.debugPoint("m11", -1)[1] > fold);
        s.debugRevealRow("m11");
        int y = s.debugPoint("m11", -1)[1];
        // Revealing scrolls so m11 sits just above the fold, within 40 pixels of it.
        assertTrue(y + 10 <= fold && y > fold - 40, "y " + y);
        // A large scroll brings the list back until "b" is where it started.
        s.mouseScrolled(10, 100, 50);
        assertEquals(top, s.debugPoint("b", -1)[1]);
    }

    @Test
    void pointingAtARowShowsTheScenesOfItsKindInTheTile() {
        ProfetSettingsScreen s = open("a");
        assertNull(s.debugPreviewKind());
        int[] b = s.debugPoint("b", -1);
        s.debugHover(b[0], b[1]);
        assertEquals("k", s.debugPreviewKind());
        // debugTime pins the scene's clock at 250; -1 lets it run from real time again, below 250
        // here.
        Preview.debugTime = 250;
        mc.gui.render(b[0], b[1]);
        assertEquals(250f, clock);
        Preview.debugTime = -1;
        mc.gui.render(b[0], b[1]);
        // Two frames but one build, so the scene is kept between frames.
        assertEquals(List.of(2, 1), List.of(drawn, built));
        assertTrue(clock < 250);
        // A kind without a scene shows none; off the rows the last one pointed at stays.
        s.debugHover(s.debugPoint("r", -1)[0], s.debugPoint("r", -1)[1]);
        assertNull(s.debugPreviewKind());
        s.debugHover(b[0], b[1]);
        // Pointing off the rows keeps kind "k"; one more frame is drawn and the scene is still not
        // rebuilt.
        s.debugHover(s.width - 10, 100);
        mc.gui.render(s.width - 10, 100);
        assertEquals(List.of("k", 3, 1), List.of(s.debugPreviewKind(), drawn, built));
    }

    @Test
    void thePageDrawsAtEveryGuiScaleWithARowPointedAt() {
        for (int scale = 1; scale <= 4; scale++) {
            // After each resize the page is reopened, so drawn rises by one per scale.
            mc.options.guiScale().set(scale);
            mc.resizeGui();
            ProfetSettingsScreen s = open("a");
            int y = s.debugPoint("b", -1)[1];
            s.debugHover(5, y);
            mc.gui.render(5, y);
            assertEquals(scale, drawn);
        }
    }

    @Test
    void aLockKeepsEverySettingUntilCleared() {
        ProfetSettingsScreen s = open("a");
        ProfetSettings.debugLockAll("Set by the server");
        // Under the lock even clicks at the far end change nothing and run no onChange.
        for (String key : new String[] {"b", "r", "c"}) click(s, s.debugPoint(key, 1f));
        mc.gui.render(0, 0);
        assertEquals(List.of(0, 10, 0, 0), List.of(v[0], v[1], v[2], changes));
        ProfetSettings.debugLockAll(null);
        click(s, s.debugPoint("b", -1));
        assertEquals(1, v[0]);
    }

    @Test
    void theExtraTestGroupComesFirstAndTheMenuButtonOnlyOnce() {
        // The extra group "Test" comes first with the menu-button setting, and the list then ends
        // with "More", so that setting is not shown a second time.
        ProfetSettings.debugExtra("a", MenuButton.setting());
        ProfetSettingsScreen s = open("a");
        assertEquals("Test", s.mod.groups.get(0).title());
        assertEquals("More", s.mod.groups.get(s.mod.groups.size() - 1).title());
        assertTrue(s.debugPoint(MenuButton.setting().key, -1)[1] < s.debugPoint("b", -1)[1]);
        // With no settings the extra group goes away, and "G" is first again below.
        ProfetSettings.debugExtra("a");
        // A builder that fails leaves its mod out and the others in.
        ProfetSettings.register("z", () -> {
            throw new IllegalStateException("broken");
        });
        assertEquals(List.of("Alpha", "Beta"), ProfetSettings.mods().stream().map(m -> m.name).toList());
        assertEquals("G", open("a").mod.groups.get(0).title());
    }
}
