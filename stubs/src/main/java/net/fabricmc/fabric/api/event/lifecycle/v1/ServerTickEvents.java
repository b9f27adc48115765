package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;

import net.minecraft.server.MinecraftServer;

/** Stand-in for Fabric API's server tick events. */
public final class ServerTickEvents {
    private ServerTickEvents() {}

    /** A listener for the end of a server tick. */
    @FunctionalInterface
    public interface EndTick {
        void onEndTick(MinecraftServer server);
    }

    public static final Event<EndTick> END_SERVER_TICK = Event.create(list -> server -> {
        for (EndTick l : list) l.onEndTick(server);
    });
}
