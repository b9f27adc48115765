/*
 * Client-only NeoForge entry point that runs shared initialization and then connects the mod and
 * the settings library to NeoForge. The constructor registers a config screen, gives the settings
 * library a mod version lookup and a snapshot of the loader environment, and adds event-bus
 * listeners for screen setup, the client tick and the server tick.
 */
package io.github.evmefen.havingablast.platform.neoforge;

import io.github.evmefen.havingablast.HavingABlast;
import io.github.evmefen.havingablast.client.config.BlastSettings;
import io.github.evmefen.havingablast.demo.Director;
import io.github.evmefen.havingablast.repair.Repair;
import io.github.evmefen.profetsettings.ProfetEntry;
import io.github.evmefen.profetsettings.ProfetSettings;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@Mod(value = "havingablast", dist = Dist.CLIENT)
public final class NeoForgeClientEntry {
	/**
	 * The record's components supply the accessors that EnvInfo requires.
	 */
	private record Env(String loaderName, String loaderVersion, List<ProfetSettings.ModEntry> mods)
		implements ProfetSettings.EnvInfo {}

	public NeoForgeClientEntry(ModContainer container) {
		// Passes the platform name so shared initialization knows it is running under NeoForge.
		HavingABlast.init("neoforge");
		// The mod container argument is ignored, and the parent screen is passed on to the
		// settings screen.
		container.registerExtensionPoint(IConfigScreenFactory.class,
			(_mod, parent) -> BlastSettings.screen(parent));

		// Mod versions and the environment for the settings library, its screen hook, and the demo's tick.
		ModList mods = ModList.get();
		// Mod ids that are not loaded resolve to an empty string instead of failing.
		ProfetSettings.versionSource(id -> mods.getModContainerById(id)
			.map(c -> c.getModInfo().getVersion().toString()).orElse(""));
		// The mod list is copied once, when the constructor runs.
		ProfetSettings.envSource(new Env("NeoForge", ProfetSettings.modVersion("neoforge"),
			mods.getMods().stream().map(i -> new ProfetSettings.ModEntry(i.getModId(), i.getDisplayName(),
				i.getVersion().toString())).toList()));
		// Passing the screen's size, its listener list and e::addListener lets the shared code add
		// widgets without NeoForge types.
		NeoForge.EVENT_BUS.addListener(ScreenEvent.Init.Post.class, e -> ProfetEntry.screenInit(e.getScreen(),
			e.getScreen().width, e.getScreen().height, e.getListenersList(), e::addListener));
		NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, e -> Director.tick(Minecraft.getInstance()));
		// The singleplayer world's blast repair runs on the server's tick.
		NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, e -> Repair.tick(e.getServer()));
	}
}
