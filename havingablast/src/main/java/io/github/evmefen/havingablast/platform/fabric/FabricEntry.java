/*
 * Connects the mod to Fabric. Common initialization runs shared setup and runs the repair tick at
 * the end of every server tick. Client initialization gives the settings library a mod-version
 * lookup and an environment snapshot. It hands each newly initialized screen to the settings entry
 * point and runs the demo director at the end of every client tick.
 */
package io.github.evmefen.havingablast.platform.fabric;

import io.github.evmefen.havingablast.HavingABlast;
import io.github.evmefen.havingablast.demo.Director;
import io.github.evmefen.havingablast.repair.Repair;
import io.github.evmefen.profetsettings.ProfetEntry;
import io.github.evmefen.profetsettings.ProfetSettings;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

public final class FabricEntry implements ModInitializer, ClientModInitializer {
    /**
     * Fixed snapshot of loader name, loader version and installed mods, given to the settings
     * library as its environment info.
     */
    private record Env(String loaderName, String loaderVersion, List<ProfetSettings.ModEntry> mods)
            implements ProfetSettings.EnvInfo {}

    @Override
    public void onInitialize() {
        // Passes the platform name so shared initialization knows it is running under Fabric.
        HavingABlast.init("fabric");
        ServerTickEvents.END_SERVER_TICK.register(Repair::tick);
    }

    /** The client side: mod versions and the environment for the settings library, its screen hook, and the demo's tick. */
    @Override
    public void onInitializeClient() {
        FabricLoader loader = FabricLoader.getInstance();
        // An unknown mod id resolves to an empty string instead of failing.
        ProfetSettings.versionSource(id -> loader.getModContainer(id).map(FabricEntry::version).orElse(""));
        // The loader version is looked up through the source registered just above, so these two
        // calls must stay in this order. The mod list is captured once, here.
        ProfetSettings.envSource(new Env("Fabric", ProfetSettings.modVersion("fabricloader"),
                loader.getAllMods().stream().map(c -> new ProfetSettings.ModEntry(c.getMetadata().getId(),
                        c.getMetadata().getName(), version(c))).toList()));
        // Passes the screen's current button list and a way to append to it.
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) ->
                ProfetEntry.screenInit(screen, w, h, Screens.getButtons(screen), Screens.getButtons(screen)::add));
        ClientTickEvents.END_CLIENT_TICK.register(Director::tick);
    }

    /**
     * Both the version lookup and the mod list use the loader's human-readable version string.
     */
    private static String version(ModContainer c) {
        return c.getMetadata().getVersion().getFriendlyString();
    }
}
