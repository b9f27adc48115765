package io.github.evmefen.havingablast.platform.neoforge;

import io.github.evmefen.havingablast.client.config.BlastSettings;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * Client-only entry, so dedicated servers never load the config screen classes.
 */
@Mod(value = "havingablast", dist = Dist.CLIENT)
public final class NeoForgeClientEntry {
	public NeoForgeClientEntry(ModContainer container) {
		// Backs the mod list's config button with the settings screen.
		container.registerExtensionPoint(IConfigScreenFactory.class,
			(_mod, parent) -> BlastSettings.screen(parent));
	}
}
