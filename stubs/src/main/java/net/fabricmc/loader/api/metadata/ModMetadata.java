package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

/** Stand-in for Fabric Loader's mod metadata, as read from a fabric.mod.json. */
public interface ModMetadata {
    String getId();

    String getName();

    Version getVersion();
}
