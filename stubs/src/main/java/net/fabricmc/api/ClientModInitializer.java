package net.fabricmc.api;

/** Stand-in for Fabric's client entrypoint: run once on the client after the common entrypoints. */
public interface ClientModInitializer {
    void onInitializeClient();
}
