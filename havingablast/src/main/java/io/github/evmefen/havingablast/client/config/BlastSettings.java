/*
 * Builds this mod's settings definition on the ProfetSettings library. create assembles a ModDef
 * with two groups, explosions and singleplayer auto repair, then hands the finished definition to
 * PvScene.register. Every setting reads and writes the live Config returned by Config.get(), and
 * takes its default from a freshly constructed Config. Each setting also carries a preview key
 * naming the animation its tile shows. screen opens the library's screen under the same
 * "havingablast" id that create gives the ModDef.
 */
package io.github.evmefen.havingablast.client.config;

import io.github.evmefen.havingablast.Config;
import io.github.evmefen.havingablast.client.PvScene;
import io.github.evmefen.havingablast.client.Styles;
import io.github.evmefen.profetsettings.ModDef;
import io.github.evmefen.profetsettings.ProfetSettings;
import io.github.evmefen.profetsettings.Setting;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.client.gui.screens.Screen;

/**
 * Settings UI - this mod's part, built on ProfetSettings.
 * Field names and descriptions stay inline: each one appears exactly once.
 */
public final class BlastSettings {
    private BlastSettings() {
    }

    /**
     * Wraps Setting.bool so that each entry needs only a field getter and setter. Reads and writes
     * call Config.get() at the moment they run, so they act on whatever instance it returns then.
     * The default is that field's value on a new Config().
     */
    private static Setting bool(String k, String label, String desc,
            Function<Config, Boolean> get, BiConsumer<Config, Boolean> set) {
        return Setting.bool(k, label, desc, () -> get.apply(Config.get()),
                v -> set.accept(Config.get(), v), get.apply(new Config()));
    }

    /**
     * Same wrapping as bool, for integer sliders. min and max are passed on as the slider's range,
     * for example 50 to 150 for intensity.
     */
    private static Setting range(String k, String label, String desc, int min, int max,
            Function<Config, Integer> get, BiConsumer<Config, Integer> set) {
        return Setting.range(k, label, desc, min, max, () -> get.apply(Config.get()),
                v -> set.accept(Config.get(), v), get.apply(new Config()));
    }

    public static Screen screen(Screen parent) {
        // Looks the screen up by the mod id given to the ModDef in create. The parent is passed
        // through unchanged; UiShots passes null.
        return ProfetSettings.screen(parent, "havingablast");
    }

    /** The registration point: builds the mod's settings definition. */
    public static ModDef create() {
        ModDef m = new ModDef("havingablast", "Having a Blast", "Blast",
                ProfetSettings.modVersion("havingablast"),
                "Cartoon explosions and blast repair", "havingablast:icon.png")
                .issues("sample-dev/having-a-blast");
        // The library calls Config.save as its change hook, so a setting change leads to a save
        // through Config's own code.
        m.onChange = Config::save;

        // The style choice works by index. Styles.index turns the stored style id into a list
        // position, and Styles.IDS[i] turns the picked position back into an id, so NAMES and IDS
        // must stay aligned entry for entry. Preview keys need not equal setting keys; maxDebris
        // previews as "debris", and UiShots checks each tile's shown kind against these strings.
        m.group("Explosions",
                Setting.choice("style", "Explosion style",
                        "How the blast itself looks; Vanilla is Minecraft's own cloud. "
                                + "Debris, pops and repair are the same in every style.",
                        Styles.NAMES, () -> Styles.index(Config.get().style),
                        i -> Config.get().style = Styles.IDS[i], Styles.index(new Config().style)).preview("style"),
                bool("visuals", "Cartoon explosions",
                        "Debris, the blast and pops. Off: everything as in Minecraft, "
                                + "nothing flies.", c -> c.visuals, (c, v) -> c.visuals = v).preview("visuals"),
                range("intensity", "Intensity",
                        "How big the show is: launch power and the size of the blast.", 50, 150,
                        c -> c.intensity, (c, v) -> c.intensity = v).format(v -> v + "%").preview("intensity"),
                bool("pops", "Debris pop into drops",
                        "Off: debris shrink away quietly, no poof or sound.", c -> c.pops,
                        (c, v) -> c.pops = v).preview("pops"),
                range("maxDebris", "Most debris at once",
                        "Beyond this, blasted blocks only crumble into particles.", 100, 4000,
                        c -> c.maxDebris, (c, v) -> c.maxDebris = v).preview("debris"),
                bool("repairAnimation", "Repair animation",
                        "Repaired blocks fly back into place. Off: they just reappear.",
                        c -> c.repairAnimation, (c, v) -> c.repairAnimation = v).preview("animation"));

        // Every key here except the delay and speed ones has the form kind + "Repair", which
        // UiShots rebuilds by string. The wither entry's preview is "repair.skull", not
        // "repair.wither".
        m.group("Auto repair (singleplayer)",
                bool("creeperRepair", "Creeper blasts repair",
                        "Creeper explosions rebuild themselves after the delay.", c -> c.creeperRepair,
                        (c, v) -> c.creeperRepair = v).preview("repair.creeper"),
                bool("tntRepair", "TNT blasts repair",
                        "TNT and TNT minecart explosions rebuild themselves. "
                                + "Off by default: TNT is often used on purpose.",
                        c -> c.tntRepair, (c, v) -> c.tntRepair = v).preview("repair.tnt"),
                bool("bedRepair", "Bed blasts repair",
                        "Beds exploding in the Nether or the End. The bed itself is used up.",
                        c -> c.bedRepair, (c, v) -> c.bedRepair = v).preview("repair.bed"),
                bool("anchorRepair", "Anchor blasts repair",
                        "Respawn anchors exploding outside the Nether. The anchor itself is used up.",
                        c -> c.anchorRepair, (c, v) -> c.anchorRepair = v).preview("repair.anchor"),
                bool("crystalRepair", "Crystal blasts repair",
                        "End crystal explosions. The crystal itself is used up.", c -> c.crystalRepair,
                        (c, v) -> c.crystalRepair = v).preview("repair.crystal"),
                bool("fireballRepair", "Fireball blasts repair", "Ghast fireballs, and the fire they start.",
                        c -> c.fireballRepair, (c, v) -> c.fireballRepair = v).preview("repair.fireball"),
                bool("witherRepair", "Wither damage repairs",
                        "The wither's spawn blast, its skulls and the blocks it breaks when hurt.",
                        c -> c.witherRepair, (c, v) -> c.witherRepair = v).preview("repair.skull"),
                range("repairDelaySeconds", "Repair delay",
                        "Seconds from the blast until the rebuild starts.", 1, 300,
                        c -> c.repairDelaySeconds, (c, v) -> c.repairDelaySeconds = v)
                        .format(v -> v + " s").preview("delay"),
                range("repairSpeed", "Repair speed",
                        "How fast the hole rebuilds. 100%: a small hole in about 2 s.", 25, 400,
                        c -> c.repairSpeed, (c, v) -> c.repairSpeed = v)
                        .format(v -> v + "%").preview("speed"));

        // Registration happens only after both groups have been added to m.
        PvScene.register(m);
        return m;
    }
}
