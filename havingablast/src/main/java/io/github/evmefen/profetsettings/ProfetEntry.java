package io.github.evmefen.profetsettings;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;

/**
 * Adds Profet Settings to vanilla screens: the crash toast on the title screen and the golem
 * button on the pause menu.
 */
public final class ProfetEntry {
    private ProfetEntry() {}

    /** The 20x20 pause-menu button with the golem drawn on it. */
    private static final class GolemButton extends Button.Plain {
        private final int screenW, screenH, choice;

        private final List<?> widgets;
        /**
         * The row widgets slid 12 left when this button joined them. They are kept so makeRoom can
         * slide them back.
         */
        private List<AbstractWidget> shifted = List.of();

        GolemButton(MenuButton.Spot spot, int choice, int screenW, int screenH,
                List<?> widgets,
                Button.OnPress press) {
            super(spot.x(), spot.y(), 20, 20, Component.empty(), press, Button.DEFAULT_NARRATION);
            this.choice = choice;
            this.screenW = screenW;
            this.screenH = screenH;
            this.widgets = widgets;
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            // Every frame, not once at init: other widgets can move onto this spot at any time.
            makeRoom();
            super.extractContents(graphics, mouseX, mouseY, partialTick);
            new Gfx().begin(graphics).golem(getX() + 5, getY() + 3, 1);
        }

        /**
         * If another widget now overlaps this button, move to a new free spot and put back the
         * widgets that were shifted to make room.
         */
        private void makeRoom() {
            // Excludes this button, so its own box never counts as an overlap.
            List<MenuButton.Box> others = ProfetEntry.boxes(widgets, this);
            if (MenuButton.free(new MenuButton.Box(getX(), getY(), 20, 20), screenW, screenH, others))
                return;
            MenuButton.Spot spot = MenuButton.place(choice, screenW, screenH, others, false);
            // With no free spot, or the same spot, the button stays where it is, and the shifted
            // widgets stay moved.
            if (spot == null || (spot.x() == getX() && spot.y() == getY())) return;

            // Reverses the -12 applied at join. The list is then cleared, so each widget is moved
            // back only once.
            for (AbstractWidget wd : shifted)
                wd.setX(wd.getX() + 12);
            shifted = List.of();
            setX(spot.x());
            setY(spot.y());
        }
    }

    private static List<MenuButton.Box> boxes(List<?> widgets,
                                              AbstractWidget self) {
        List<MenuButton.Box> out = new ArrayList<>();
        for (Object o : widgets) {
            // Invisible widgets take no space, so the button may be placed over them.
            if (o == self || !(o instanceof AbstractWidget wd) || !wd.visible)
                continue;
            out.add(new MenuButton.Box(wd.getX(), wd.getY(), wd.getWidth(), wd.getHeight()));
        }
        return out;
    }

    /**
     * Called when a screen is initialised. On the title screen this adds the crash toast when one is
     * pending; on the pause menu it adds the golem button wherever {@link MenuButton} places it.
     */
    public static void screenInit(Screen screen, int w, int h,
                                  List<?> existing,
                                  Consumer<AbstractWidget> add) {
        // With no registered mods, nothing is added to any screen.
        if (ProfetSettings.isEmpty()) return;

        if (screen instanceof TitleScreen) {
            CrashToast t = CrashToast.create(screen, w);
            if (t != null) add.accept(t);
            return;
        }
        if (!(screen instanceof PauseScreen)) return;

        int choice = MenuButton.get();
        // Null self: the button doesn't exist yet, so every visible existing widget counts.
        var spot = MenuButton.place(choice, w, h, boxes(existing, null), true);
        if (spot == null) return;

        var b = new GolemButton(spot, choice, w, h, existing,
                btn -> Minecraft.getInstance().gui.setScreen(ProfetSettings.screen(screen, null)));

        // Joining a row of 20x20 buttons: slide them left to make room, remembering which moved.
        if (spot.joinsRow()) {
            List<AbstractWidget> row = new ArrayList<>();
            for (Object o : existing) {
                // Only visible 20x20 widgets on the spot's row are treated as part of it.
                if (o instanceof AbstractWidget wd
                        && wd.visible && wd.getWidth() == 20 && wd.getHeight() == 20 && wd.getY() == spot.y())
                    row.add(wd);
            }
            for (AbstractWidget wd : row)
                wd.setX(wd.getX() - 12);
            b.shifted = row;
        }

        b.setTooltip(Tooltip.create(
                Component.translatable("profet_settings.ui.profetButton")));
        add.accept(b);
    }
}
