package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * Stand-in for Fabric Loader: the mods are the {@code fabric.mod.json} files on the classpath, and
 * their entrypoints are the classes those files name, made with their no-argument constructors.
 */
public final class FabricLoader {
    private static FabricLoader instance;

    private record Mod(String getId, String getName, Version getVersion, JsonObject json)
            implements ModContainer, ModMetadata {
        @Override
        public ModMetadata getMetadata() {
            return this;
        }
    }

    private final List<Mod> mods = new ArrayList<>();

    private FabricLoader() {
        try {
            // Only fabric.mod.json files on the classpath count, unlike the real loader, which
            // also lists built-in mods such as minecraft and java.
            Enumeration<URL> files = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                try (var in = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject o = JsonParser.parseReader(in).getAsJsonObject();
                    String version = o.get("version").getAsString();
                    mods.add(new Mod(o.get("id").getAsString(),
                            o.has("name") ? o.get("name").getAsString() : o.get("id").getAsString(),
                            () -> version, o));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized FabricLoader getInstance() {
        if (instance == null) instance = new FabricLoader();
        return instance;
    }

    public Collection<ModContainer> getAllMods() {
        return List.copyOf(mods);
    }

    public Optional<ModContainer> getModContainer(String id) {
        return mods.stream().filter(m -> m.getId().equals(id)).map(m -> (ModContainer) m).findFirst();
    }

    /** One instance of each class that a mod names under {@code key} in its entrypoints. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Mod m : mods) {
            JsonObject entries = m.json().getAsJsonObject("entrypoints");
            if (entries == null || !entries.has(key)) continue;
            // Entries are taken as bare class names only, while the real loader also accepts
            // objects with an adapter and Class::member references.
            for (JsonElement name : entries.getAsJsonArray(key)) {
                try {
                    out.add(type.cast(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Entrypoint " + name + " of " + m.getId(), e);
                }
            }
        }
        return out;
    }
}
