package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;

import net.minecraft.client.Minecraft;

/** Stand-in for Fabric API's client tick events. */
public final class ClientTickEvents {
    private ClientTickEvents() {}

    /** A listener for the end of a client tick. */
    @FunctionalInterface
    public interface EndTick {
        void onEndTick(Minecraft client);
    }

    public static final Event<EndTick> END_CLIENT_TICK = Event.create(list -> client -> {
        for (EndTick l : list) l.onEndTick(client);
    });
}
