package io.github.evmefen.profetsettings;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.resources.language.I18n;

/** One setting on a mod's page: a toggle, a slider over a range, or a choice among names. */
public final class Setting {
    enum Kind { BOOL, RANGE, CHOICE }

    final Kind kind;
    final String key, label, desc;
    final int min, max;
    final String[] names;
    private final Supplier<Integer> get;
    private final Consumer<Integer> set;
    String preview;
    Function<Integer, String> format = String::valueOf;

    private Setting(Kind kind, String key, String label, String desc, int min, int max, String[] names,
            Supplier<Integer> get, Consumer<Integer> set) {
        this.kind = kind;
        this.key = key;
        this.label = label;
        this.desc = desc;
        this.min = min;
        this.max = max;
        this.names = names;
        this.get = get;
        this.set = set;
    }

    public static Setting bool(String key, String label, String desc, Supplier<Boolean> get,
            Consumer<Boolean> set, boolean def) {
        return new Setting(Kind.BOOL, key, label, desc, 0, 1, null, () -> get.get() ? 1 : 0,
                v -> set.accept(v != 0));
    }

    public static Setting range(String key, String label, String desc, int min, int max,
            Supplier<Integer> get, Consumer<Integer> set, int def) {
        return new Setting(Kind.RANGE, key, label, desc, min, max, null, get, set);
    }

    public static Setting choice(String key, String label, String desc, String[] names,
            Supplier<Integer> get, Consumer<Integer> set, int def) {
        return new Setting(Kind.CHOICE, key, label, desc, 0, names.length - 1, names, get, set);
    }

    /** The preview scene kind shown while this setting is under the mouse. */
    public Setting preview(String kind) {
        preview = kind;
        return this;
    }

    /** How a range value is shown. */
    public Setting format(Function<Integer, String> f) {
        format = f;
        return this;
    }

    /** The value now: 0 or 1 for a toggle, the index for a choice. */
    int value() {
        return get.get();
    }

    /** The value as the page shows it. */
    String shown() {
        int v = value();
        return switch (kind) {
            case BOOL -> onOff(v != 0);
            case RANGE -> format.apply(v);
            case CHOICE -> names[Math.floorMod(v, names.length)];
        };
    }

    /** "On" or "Off", as the page shows a toggle. */
    static String onOff(boolean on) {
        return I18n.get(on ? "profet_settings.ui.on" : "profet_settings.ui.off");
    }

    /**
     * Writes a new value through the setter, then runs the mod's onChange. A range value is kept
     * within min..max and a choice wraps around its names.
     */
    void change(ModDef mod, int v) {
        set.accept(kind == Kind.CHOICE ? Math.floorMod(v, names.length) : Math.max(min, Math.min(max, v)));
        mod.onChange.run();
    }
}
