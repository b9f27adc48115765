package io.github.evmefen.profetsettings;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.util.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point of Profet Settings: registration of mods' settings builders, the screens built from
 * them, the environment and version sources, and debug hooks.
 */
public final class ProfetSettings {

    public static final String ID = "profet_settings";
    public static final Logger LOG = LoggerFactory.getLogger("Profet Settings");

    /** A listed mod: id, name and version. */
    public record ModEntry(String id, String name, String version) {}

    /** Loader name, loader version and the installed mods, supplied by the loader-specific side. */
    public interface EnvInfo {
        String loaderName();

        String loaderVersion();

        List<ModEntry> mods();
    }

    /**
     * Keeps registration order; build() still sorts by name. The suppliers run on every build, so
     * each caller gets fresh ModDefs.
     */
    private static final Map<String, Supplier<ModDef>> MODS = new LinkedHashMap<>();

    /** How to learn a mod's installed version; empty until a source is supplied. */
    private static Function<String, String> versions = id -> "";

    /**
     * Placeholder values until envSource is called.
     */
    private static EnvInfo env = new EnvInfo() {
        @Override
        public String loaderName() {
            return "Unknown";
        }

        @Override
        public String loaderVersion() {
            return "";
        }

        @Override
        public List<ModEntry> mods() {
            return List.of();
        }
    };

    /** Opens a URI; defaults to the platform's opener. */
    public static Consumer<URI> uriOpener = u -> Util.getPlatform().openUri(u);

    /** Where bug reports are sent. Overridable with {@code -Dprofet_settings.reportUrl=...}. */
    public static String reportEndpoint = System.getProperty("profet_settings.reportUrl",
            "https://reports.example/v1/report");

    /** Note for the global lock, for exercising it. Null = off. */
    static String lockAll = null;

    private ProfetSettings() {
    }

    /** Registers a mod's settings builder; registering the same id again replaces it. */
    public static synchronized void register(String modId, Supplier<ModDef> def) {
        MODS.put(modId, def);
    }

    /** True when no mod has registered. */
    public static synchronized boolean isEmpty() {
        return MODS.isEmpty();
    }

    /** The main Profet Settings screen, listing all registered mods; or {@code parent} when empty. */
    public static Screen screen(Screen parent, String modId) {
        List<ModDef> mods = build();
        return mods.isEmpty() ? parent : new ProfetSettingsScreen(parent, mods, modId);
    }

    /**
     * The settings screen opened straight on the bug-report page for {@code modId}, the mod a crash
     * names; or {@code parent} when no mod is registered.
     */
    public static Screen crashReport(Screen parent, String modId) {
        List<ModDef> mods = build();
        if (mods.isEmpty()) return parent;
        ProfetSettingsScreen s = new ProfetSettingsScreen(parent, mods, modId);
        s.openBugReport(true);
        return s;
    }

    /** Delete the saved bug-report draft and forget the crash scan, so it runs again. */
    public static void debugResetBugState() {
        try {
            // The delete runs first and the cache is dropped after it, so the next get() finds no
            // file and starts from an empty draft. The crash scan is also reset so the same report
            // can be offered again.
            Files.deleteIfExists(BugState.file());
        } catch (IOException ignored) {
        }
        BugState.reload();
        CrashPrompt.rescanForTest();
    }

    /** Re-read the saved bug-report draft from disk. */
    public static void debugReloadBugState() {
        BugState.reload();
    }

    /** A mod's settings freshly built; null when it isn't registered or its builder fails. */
    static synchronized ModDef rebuild(String modId) {
        Supplier<ModDef> f = MODS.get(modId);
        if (f == null) return null;
        try {
            return withExtra(f.get());
        } catch (RuntimeException | LinkageError ex) {
            LOG.error("Could not rebuild the settings of {}", modId, ex);
            return null;
        }
    }

    /** Set or clear (null) the global lock note, for exercising it. */
    public static void debugLockAll(String note) {
        lockAll = note;
    }

    private static Setting[] extra = new Setting[0];
    private static String extraMod;

    public static final String KOFI = "https://ko-fi.example/author";

    /** Put a "Test" group of extra settings at the top of a mod's page, for exercising the layout. */
    public static void debugExtra(String modId, Setting... settings) {
        extraMod = modId;
        extra = settings;
    }

    private static ModDef withExtra(ModDef d) {
        if (d.id.equals(extraMod) && extra.length > 0) {
            // Mutates the freshly built ModDef, so its groups list must accept additions.
            // Otherwise the exception is caught by the caller and the mod is left out.
            d.groups.add(0, new ModDef.Group("Test", List.of(extra)));
        }
        // Every mod page gets the menu-button setting unless it already has one.
        if (d.groups.stream().noneMatch(g -> g.items().stream().anyMatch(
                s -> s.key.equals("profet_settings.menuButton"))))
            d.groups.add(new ModDef.Group(I18n.get("profet_settings.menu.group"),
                    List.of(MenuButton.setting())));
        return d;
    }

    /**
     * Runs every builder on each call, including during the crash scan.
     */
    static List<ModDef> mods() { return build(); }

    /** True only on the Profet Settings screen itself. */
    public static boolean isScreen(Screen screen) { return screen instanceof ProfetSettingsScreen; }

    /**
     * Builders run while holding the class lock, so they must not wait on another thread that
     * calls into this class.
     */
    private static synchronized List<ModDef> build() {
        List<ModDef> out = new ArrayList<>();
        for (var e : MODS.entrySet()) {
            try {
                out.add(withExtra(e.getValue().get()));
            } catch (RuntimeException | LinkageError ex) {
                LOG.error("Could not build the settings of {}", e.getKey(), ex);
            }
        }
        // Order by name.
        out.sort(Comparator.comparing(m -> m.name));
        return out;
    }

    /** A mod's installed version, with any build metadata after '+' removed. */
    public static String modVersion(String modId) {
        // For example, "1.4.2+mc1.21" becomes "1.4.2". An empty version stays empty, because
        // splitting "" yields [""].
        return versions.apply(modId).split("\\+")[0];
    }

    /** Supplies how mod versions are looked up, separately from {@link #register}. */
    public static void versionSource(Function<String, String> source) {
        versions = source;
    }

    /** Supplies the loader and mod-list information. */
    public static void envSource(EnvInfo info) {
        env = info;
    }

    public static EnvInfo env() {
        return env;
    }
}
