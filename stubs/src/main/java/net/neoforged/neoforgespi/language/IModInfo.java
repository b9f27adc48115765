package net.neoforged.neoforgespi.language;

/** Stand-in for NeoForge's mod description, as read from a neoforge.mods.toml. */
public interface IModInfo {
    String getModId();

    String getDisplayName();

    String getVersion();
}
