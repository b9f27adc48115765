package net.minecraft.client.multiplayer;

/** Stand-in for the level the client shows. */
public class ClientLevel {
    public void disconnect() {
    }
}
