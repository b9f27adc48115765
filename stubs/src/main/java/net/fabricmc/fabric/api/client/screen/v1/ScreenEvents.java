package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/** Stand-in for Fabric API's screen events. */
public final class ScreenEvents {
    private ScreenEvents() {}

    /** A listener for a screen that has just been initialised at a size. */
    @FunctionalInterface
    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    public static final Event<AfterInit> AFTER_INIT = Event.create(list -> (client, screen, w, h) -> {
        for (AfterInit l : list) l.afterInit(client, screen, w, h);
    });
}
