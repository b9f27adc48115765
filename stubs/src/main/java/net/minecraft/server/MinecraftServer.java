package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;

/** Stand-in for the game's server, here the one a singleplayer world runs: one level, whose clock each server tick moves on. */
public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel(this);

    public ServerLevel overworld() {
        return overworld;
    }

    /** One server tick: the level's clock moves on. The host fires the server tick events after it. */
    public void tickServer() {
        overworld.tick();
    }
}
