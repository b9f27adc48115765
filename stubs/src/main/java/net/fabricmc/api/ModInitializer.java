package net.fabricmc.api;

/** Stand-in for Fabric's common entrypoint: run once when the loader starts the mod. */
public interface ModInitializer {
    void onInitialize();
}
