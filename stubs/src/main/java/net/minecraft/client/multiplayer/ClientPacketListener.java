package net.minecraft.client.multiplayer;

/** Stand-in for the client's side of the connection, a mixin target: handling an explosion packet, it adds the explosion's particle to the client level. */
public class ClientPacketListener {
}
