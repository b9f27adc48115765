package net.neoforged.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforgespi.language.IModInfo;

/**
 * Stand-in for NeoForge's mod list and mod loading: the mods are the {@code [[mods]]} tables of the
 * {@code META-INF/neoforge.mods.toml} files on the classpath; {@link #loadMods} constructs the
 * classes annotated {@link Mod} that sit beside each file, as the loader does.
 */
public final class ModList {
    private static ModList instance;

    private record Info(String getModId, String getDisplayName, String getVersion) implements IModInfo {}

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    /** Where each toml came from: the folder or jar whose classes belong to its mods. */
    private final List<Path> roots = new ArrayList<>();

    private ModList() {
        try {
            Enumeration<URL> files = ModList.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (files.hasMoreElements()) {
                URL url = files.nextElement();
                for (Map<String, String> t : mods(new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8))) {
                    String id = t.get("modId");
                    // A second mod with the same id replaces the first here, where NeoForge stops
                    // loading with a duplicate-mod error.
                    mods.put(id, new ModContainer(new Info(id, t.getOrDefault("displayName", id), t.getOrDefault("version", ""))));
                }
                roots.add(url.getProtocol().equals("jar")
                        ? Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI())
                        : Path.of(url.toURI()).getParent().getParent());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized ModList get() {
        if (instance == null) instance = new ModList();
        return instance;
    }

    /** The {@code key = "value"} pairs of each {@code [[mods]]} table. */
    private static List<Map<String, String>> mods(String toml) {
        List<Map<String, String>> out = new ArrayList<>();
        Map<String, String> cur = null;
        // Lines are scanned one at a time instead of parsed as TOML, as NeoForge does. Only
        // single-line key = value pairs inside [[mods]] tables are kept, with a leading and
        // trailing double quote stripped, so multi-line strings, values followed by comments and
        // other tables are not read as NeoForge reads them.
        for (String line : toml.split("\n")) {
            line = line.strip();
            if (line.startsWith("[")) {
                cur = line.equals("[[mods]]") ? new HashMap<>() : null;
                if (cur != null) out.add(cur);
            } else if (cur != null && line.contains("=")) {
                int eq = line.indexOf('=');
                cur.put(line.substring(0, eq).strip(), line.substring(eq + 1).strip().replaceAll("^\"|\"$", ""));
            }
        }
        return out;
    }

    public List<IModInfo> getMods() {
        return mods.values().stream().map(ModContainer::getModInfo).toList();
    }

    public Optional<ModContainer> getModContainerById(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    /** Constructs every {@link Mod} class for side {@code dist}, handing it its mod's container. */
    public void loadMods(Dist dist) {
        for (Path root : roots) {
            for (String name : classes(root)) {
                try {
                    Class<?> c = Class.forName(name, false, ModList.class.getClassLoader());
                    Mod m = c.getAnnotation(Mod.class);
                    if (m == null || !List.of(m.dist()).contains(dist) || !mods.containsKey(m.value())) continue;
                    // Only a constructor taking exactly a ModContainer is tried, while NeoForge
                    // also accepts mod constructors taking an IEventBus, a Dist or nothing.
                    c.getDeclaredConstructor(ModContainer.class).newInstance(mods.get(m.value()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not construct " + name, e);
                }
            }
        }
    }

    /** The classes under a folder or in a jar whose bytes name the {@link Mod} annotation. */
    private static List<String> classes(Path root) {
        byte[] mark = "Lnet/neoforged/fml/common/Mod;".getBytes(StandardCharsets.ISO_8859_1);
        List<String> out = new ArrayList<>();
        try {
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path f : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator)
                        if (contains(Files.readAllBytes(f), mark))
                            out.add(root.relativize(f).toString().replace(java.io.File.separatorChar, '.').replaceAll("\\.class$", ""));
                }
            } else {
                try (JarFile jar = new JarFile(root.toFile())) {
                    for (var e : (Iterable<java.util.jar.JarEntry>) jar.stream()::iterator)
                        if (e.getName().endsWith(".class") && contains(jar.getInputStream(e).readAllBytes(), mark))
                            out.add(e.getName().replace('/', '.').replaceAll("\\.class$", ""));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    private static boolean contains(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
            return true;
        }
        return false;
    }
}
