/*
 * Keeps one in-memory bug-report draft, loaded lazily from a JSON file under the game's config
 * folder. get fills the cache on first use, save writes the cached object back, and reload drops
 * it so the next get reads the file again; all three share the class lock.
 */
package io.github.evmefen.profetsettings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

/** What you've typed into the in-game bug-report form, saved between screens. */
final class BugState {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    static final class Data {
        String mod = "", title = "", what = "", steps = "", expected = "";
        boolean mods = true, logs = true;
        String crashSeen = "";
    }

    private static Data cache;

    private BugState() {
    }

    static Path file() {
        return Minecraft.getInstance().gameDirectory.toPath()
                .resolve("config").resolve("profet_settings").resolve("bug_report.json");
    }

    static synchronized Data get() {
        if (cache != null) return cache;
        Data d = null;
        try {
            Path f = file();
            if (Files.isRegularFile(f)) d = GSON.fromJson(Files.readString(f, StandardCharsets.UTF_8), Data.class);
        } catch (Exception ex) {
            ProfetSettings.LOG.warn("Could not read the bug report draft: {}", ex.toString());
        }
        // A missing, unreadable or malformed file yields a fresh draft, and an explicit JSON null
        // overwrites a field's default, so the checks below restore empty strings.
        cache = d == null ? new Data() : d;
        if (cache.mod == null) cache.mod = "";
        if (cache.title == null) cache.title = "";
        if (cache.what == null) cache.what = "";
        if (cache.steps == null) cache.steps = "";
        if (cache.expected == null) cache.expected = "";
        if (cache.crashSeen == null) cache.crashSeen = "";
        return cache;
    }

    static synchronized void save() {
        // Callers edit the object that get returns, so saving writes those edits; with nothing
        // cached, the draft is loaded first.
        Data d = get();
        try {
            Path f = file();
            // Creates the config folders so the first save works.
            Files.createDirectories(f.getParent());
            Files.writeString(f, GSON.toJson(d), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ProfetSettings.LOG.warn("Could not save the bug report draft: {}", ex.toString());
        }
    }

    /** Drop the cached draft, so the next read comes from disk. */
    static synchronized void reload() {
        cache = null;
    }
}
