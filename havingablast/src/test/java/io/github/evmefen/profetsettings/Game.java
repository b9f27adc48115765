package io.github.evmefen.profetsettings;

import java.lang.reflect.Field;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

/** Starts the stand-in game for a test and drives its screens as a player would. */
final class Game {
    private Game() {}

    /** A game on {@code dir}, 854 x 480 at GUI scale 2, started afresh: the cached bug-report draft and menu-button choice dropped. */
    static Minecraft start(Path dir) {
        Minecraft mc = new Minecraft(dir.toFile(), 854, 480, 2);
        ProfetSettings.debugReloadBugState();
        try {
            Field stored = MenuButton.class.getDeclaredField("stored");
            stored.setAccessible(true);
            stored.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return mc;
    }

    static void click(Screen s, int[] at) {
        s.mouseMoved(at[0], at[1]);
        s.mouseClicked(at[0], at[1], 0);
    }

    static int[] centre(AbstractWidget w) {
        return new int[] {w.getX() + w.getWidth() / 2, w.getY() + w.getHeight() / 2};
    }

    static AbstractWidget widget(Screen s, String label) {
        return s.widgets().stream().filter(w -> w.getMessage().getString().equals(label)).findFirst().orElseThrow();
    }

    /** A mod with one toggle, kept in {@code on}. */
    static ModDef mod(String id, String name, String repo, boolean[] on) {
        return new ModDef(id, name, name, "1.0", "", id + ":icon.png").issues(repo)
                .group("G", Setting.bool(id + ".on", "On", "", () -> on[0], v -> on[0] = v, false));
    }
}
