package net.fabricmc.fabric.api.client.screen.v1;

import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

/** Stand-in for Fabric API's screen access. */
public final class Screens {
    private Screens() {}

    /** The screen's widgets; a widget added to this list belongs to the screen. */
    public static List<AbstractWidget> getButtons(Screen screen) {
        return screen.widgets();
    }
}
