package io.github.evmefen.havingablast;

import io.github.evmefen.havingablast.client.config.BlastSettings;
import io.github.evmefen.profetsettings.ProfetSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The shared start of the mod, whatever the loader. */
public final class HavingABlast {
    public static final Logger LOG = LoggerFactory.getLogger("Having a Blast");

    private static String loader = "";

    private HavingABlast() {}

    /** Remembers the loader ("fabric", "neoforge") and hands the settings page to Profet Settings. */
    public static void init(String loader) {
        HavingABlast.loader = loader;
        ProfetSettings.register("havingablast", BlastSettings::create);
    }

    /** The loader given to init, or "" before it. */
    public static String loader() {
        return loader;
    }
}
