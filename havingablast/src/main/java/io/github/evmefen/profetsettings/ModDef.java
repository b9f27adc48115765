package io.github.evmefen.profetsettings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** A mod's settings as it hands them to Profet Settings: its header, groups of settings and preview scenes. */
public final class ModDef {

    /** A titled group of settings on the mod's page. */
    public record Group(String title, List<Setting> items) {}

    final String id, name, shortName, version, description, icon;
    String issuesRepo = "";
    /** Runs after every change made through a setting. */
    public Runnable onChange = () -> {};
    final List<Group> groups = new ArrayList<>();
    final Map<String, Function<ModDef, ? extends Preview>> scenes = new LinkedHashMap<>();

    public ModDef(String id, String name, String shortName, String version, String description, String icon) {
        this.id = id;
        this.name = name;
        this.shortName = shortName;
        this.version = version;
        this.description = description;
        this.icon = icon;
    }

    /** The mod's issue repository, where bug reports go. */
    public ModDef issues(String repo) {
        issuesRepo = repo;
        return this;
    }

    public ModDef group(String title, Setting... items) {
        groups.add(new Group(title, List.of(items)));
        return this;
    }

    /** The preview scene shown for settings whose preview kind is {@code kind}. */
    public ModDef scene(String kind, Function<ModDef, ? extends Preview> f) {
        scenes.put(kind, f);
        return this;
    }
}
