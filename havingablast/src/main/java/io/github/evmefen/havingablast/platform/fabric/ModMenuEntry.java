package io.github.evmefen.havingablast.platform.fabric;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import io.github.evmefen.havingablast.client.config.BlastSettings;

/**
 * Mod Menu integration.
 * Returns {@link BlastSettings#screen} as the mod's config screen factory.
 */
public final class ModMenuEntry implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Mod Menu passes its current screen as the parent, so screen must accept that argument.
        return BlastSettings::screen;
    }
}
