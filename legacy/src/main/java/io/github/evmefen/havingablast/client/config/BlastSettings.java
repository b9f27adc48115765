/*
 * Describes this mod's settings for the ProfetSettings library as one ModDef with two groups of
 * controls. Each control reads and writes a field of the live Config returned by Config.get(), and
 * takes its default from a freshly built Config. Edits go through Config::save as the change
 * callback. The finished definition is passed to PvScene.register, and screen opens the library's
 * screen under the same "havingablast" id used in create.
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

import net.minecraft.class_437;

/** The ProfetSettings definition of this mod's settings. */
public final class BlastSettings {
	private BlastSettings() {}

	/** The settings screen of this mod, returning to parent. */
	public static class_437 screen(class_437 parent) {
		return ProfetSettings.screen(parent, "havingablast");
	}

	public static ModDef create() {
		ModDef m = new ModDef("havingablast", "Having a Blast", "Blast",
				ProfetSettings.modVersion("havingablast"), "Cartoon explosions and blast repair",
				"havingablast:icon.png")
				.issues("EvmeFen/having-a-blast");
		// Installed as the definition's change callback, so edits made on the screen are handed to
		// Config.save.
		m.onChange = Config::save;

		// The string given to each preview(...) is the preview kind that UiShots expects the
		// hovered control to show; it does not always match the key, for example maxDebris shows
		// "debris" and witherRepair shows "repair.skull".
		m.group("Explosions",
				Setting.choice("style", "Explosion style",
						"How the blast itself looks; Vanilla is Minecraft's own cloud. Debris, "
								+ "pops and repair are the same in every style.",
						Styles.NAMES, () -> Styles.index(Config.get().style),
						i -> Config.get().style = Styles.IDS[i],
						Styles.index(new Config().style)).preview("style"),
				bool("visuals", "Cartoon explosions",
						"Debris, the blast and pops. Off: everything as in Minecraft, nothing flies.",
						c -> c.visuals, (c, v) -> c.visuals = v).preview("visuals"),
				range("intensity", "Intensity", "How big the show is: launch power and the size of the blast.",
						50, 150, c -> c.intensity, (c, v) -> c.intensity = v).format(v -> v + "%")
						.preview("intensity"),
				bool("pops", "Debris pop into drops", "Off: debris shrink away quietly, no poof or sound.",
						c -> c.pops, (c, v) -> c.pops = v).preview("pops"),
				range("maxDebris", "Most debris at once",
						"Beyond this, blasted blocks only crumble into particles.", 100, 4000, c -> c.maxDebris,
						(c, v) -> c.maxDebris = v).preview("debris"),
				bool("repairAnimation", "Repair animation", "Repaired blocks fly back into place. Off: they just reappear.",
						c -> c.repairAnimation, (c, v) -> c.repairAnimation = v).preview("animation"));

		// Both sliders in this group show a unit through format: the delay runs from 1 to 300 and
		// shows as "N s", and the speed runs from 25 to 400 and shows as "N%".
		m.group("Auto repair (singleplayer)",
				bool("creeperRepair", "Creeper blasts repair", "Creeper explosions rebuild themselves after the delay.",
						c -> c.creeperRepair, (c, v) -> c.creeperRepair = v).preview("repair.creeper"),
				bool("tntRepair", "TNT blasts repair",
						"TNT and TNT minecart explosions rebuild themselves. Off by default: TNT is often used on purpose.",
						c -> c.tntRepair, (c, v) -> c.tntRepair = v).preview("repair.tnt"),
				bool("bedRepair", "Bed blasts repair", "Beds exploding in the Nether or the End. The bed itself is used up.",
						c -> c.bedRepair, (c, v) -> c.bedRepair = v).preview("repair.bed"),
				bool("anchorRepair", "Anchor blasts repair",
						"Respawn anchors exploding outside the Nether. The anchor itself is used up.",
						c -> c.anchorRepair, (c, v) -> c.anchorRepair = v).preview("repair.anchor"),
				bool("crystalRepair", "Crystal blasts repair", "End crystal explosions. The crystal itself is used up.",
						c -> c.crystalRepair, (c, v) -> c.crystalRepair = v).preview("repair.crystal"),
				bool("fireballRepair", "Fireball blasts repair", "Ghast fireballs, and the fire they start.",
						c -> c.fireballRepair, (c, v) -> c.fireballRepair = v).preview("repair.fireball"),
				bool("witherRepair", "Wither damage repairs",
						"The wither's spawn blast, its skulls and the blocks it breaks when hurt.",
						c -> c.witherRepair, (c, v) -> c.witherRepair = v).preview("repair.skull"),
				range("repairDelaySeconds", "Repair delay", "Seconds from the blast until the rebuild starts.",
						1, 300, c -> c.repairDelaySeconds, (c, v) -> c.repairDelaySeconds = v)
						.format(v -> v + " s").preview("delay"),
				range("repairSpeed", "Repair speed",
						"How fast the hole rebuilds. 100%: a small hole in about 2 s.", 25, 400,
						c -> c.repairSpeed, (c, v) -> c.repairSpeed = v).format(v -> v + "%")
						.preview("speed"));

		// Registration comes after both groups are added, so the registered definition already
		// holds every control.
		PvScene.register(m);
		return m;
	}

	/**
	 * Adapts a Config field accessor to Setting.bool. The getter and setter call Config.get() on
	 * every use instead of capturing one instance. The default is the field's value in a new
	 * Config; for example, c -> c.tntRepair applied to new Config() gives TNT repair's initial
	 * value.
	 */
	private static Setting bool(String k, String label, String desc, Function<Config, Boolean> get,
			BiConsumer<Config, Boolean> set) {
		return Setting.bool(k, label, desc, () -> get.apply(Config.get()), v -> set.accept(Config.get(), v),
				get.apply(new Config()));
	}

	/**
	 * Same adaptation for integer sliders: min and max are passed through as the slider bounds,
	 * and the default is read from a new Config.
	 */
	private static Setting range(String k, String label, String desc, int min, int max, Function<Config, Integer> get,
			java.util.function.BiConsumer<Config, Integer> set) {
		return Setting.range(k, label, desc, min, max, () -> get.apply(Config.get()),
				v -> set.accept(Config.get(), v), get.apply(new Config()));
	}
}
