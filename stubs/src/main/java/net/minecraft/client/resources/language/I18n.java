package net.minecraft.client.resources.language;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Stand-in for the game's translations: English only, read once from every
 * {@code assets/<namespace>/lang/en_us.json} on the class path, in folders or in jars.
 */
public final class I18n {
    private static Map<String, String> lang;

    private I18n() {}

    /** The text for {@code key} with {@code %s} filled from {@code args}; the key itself when none is known. */
    public static synchronized String get(String key, Object... args) {
        if (lang == null) lang = load();
        String text = lang.getOrDefault(key, key);
        return args.length == 0 ? text : String.format(text, args);
    }

    private static Map<String, String> load() {
        Map<String, String> out = new HashMap<>();
        try {
            for (URL url : Collections.list(I18n.class.getClassLoader().getResources("assets"))) {
                URI uri = url.toURI();
                if (uri.getScheme().equals("jar")) {
                    try {
                        FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException open) {
                        // Opened on an earlier load: Path.of finds it.
                    }
                }
                try (Stream<Path> namespaces = Files.list(Path.of(uri))) {
                    for (Path ns : namespaces.toList()) {
                        Path file = ns.resolve("lang").resolve("en_us.json");
                        if (Files.isRegularFile(file))
                            out.putAll(new Gson().fromJson(Files.readString(file, StandardCharsets.UTF_8),
                                    new TypeToken<Map<String, String>>() {}.getType()));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
