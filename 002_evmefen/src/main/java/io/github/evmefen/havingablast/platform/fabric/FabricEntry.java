package io.github.evmefen.havingablast.platform.fabric;

import io.github.evmefen.havingablast.HavingABlast;

import net.fabricmc.api.ModInitializer;

public final class FabricEntry implements ModInitializer {
    @Override
    public void onInitialize() {
        // Passes the platform name so shared initialization knows it is running under Fabric.
        HavingABlast.init("fabric");
    }
}
