/*
 * Runs a scripted pass over the real settings screen, driven one game frame at a time through
 * frame. The first call builds the shot list. After that, each shot moves through numbered steps:
 * configure and open the screen, reveal the row, hover the control, check the preview kind,
 * capture the loop, then advance. The static fields shot, step, wait, time and period carry that
 * progress between frames. Screenshots are written on Director.WRITER, and Director.pending counts
 * writes still in flight so that frame can hold back while they catch up.
 */
package io.github.evmefen.havingablast.demo;

import io.github.evmefen.havingablast.Config;
import io.github.evmefen.havingablast.client.Compat;
import io.github.evmefen.havingablast.client.PvScene;
import io.github.evmefen.havingablast.client.config.BlastSettings;
import io.github.evmefen.profetsettings.Preview;
import io.github.evmefen.profetsettings.ProfetSettingsScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_1011;
import net.minecraft.class_310;

/** Every control changes its preview. Opens the real settings screen (BlastSettings.screen),
 *  hovers each control, checks that the preview shows that control's kind and, if so,
 *  records the preview's full loop. Filter with -Dhavingablast.demo.ui=name,name; names in
 *  -Dhavingablast.demo.dense=name,name are shot alone, at 60 frames per second of preview time. */
final class UiShots {
	/**
	 * key is the setting key given to the screen's debug calls, kind is the preview kind the
	 * screen must report, config runs after reset, and dense selects the 60 fps capture.
	 */
	private record Shot(String name, String key, String kind, Runnable config, boolean dense) {}

	private static final List<Shot> SHOTS = new ArrayList<>();
	/**
	 * shot indexes SHOTS, and step is the stage of the current shot from 0 to 5. wait counts
	 * frames still to skip: a value of 20 skips 20 frames, then the next frame proceeds.
	 */
	private static int shot, step = 0, wait;
	/**
	 * time is the preview time in ms of the next capture, and period is the loop length taken from
	 * PvScene.lastPeriod during the check step.
	 */
	private static float time, period;
	/**
	 * Once set, frame returns at once on every later call.
	 */
	static boolean done;

	private UiShots() {}

	/**
	 * Splits a comma list from a system property; an unset or empty property gives an empty list.
	 * Names are not trimmed, so "a, b" yields " b", which will not match "b".
	 */
	private static List<String> only(String property) {
		String s = System.getProperty(property, "");
		return s.isEmpty() ? List.of() : Arrays.asList(s.split(","));
	}

	/**
	 * Any name in the dense list becomes a dense shot. If the dense list is non-empty, every other
	 * shot is dropped, even names listed in havingablast.demo.ui; for example, dense=tnt runs the
	 * tnt shot alone.
	 */
	private static void add(String name, String key, String kind, Runnable config) {
		List<String> some = only("havingablast.demo.ui"), dense = only("havingablast.demo.dense");
		if (dense.contains(name))
			SHOTS.add(new Shot(name, key, kind, config, true));
		else if (dense.isEmpty() && (some.isEmpty() || some.contains(name)))
			SHOTS.add(new Shot(name, key, kind, config, false));
	}

	private static Config k() {
		return Config.get();
	}

	/**
	 * Shots are run in the order they are added here. Those with an empty config use the defaults
	 * left by reset, and reset always turns every repair flag off.
	 */
	private static void plan() {
		add("style-halo", "style", "style", () -> {});
		add("style-classic", "style", "style", () -> k().style = "classic");
		add("style-vanilla", "style", "style", () -> k().style = "vanilla");
		add("visuals", "visuals", "visuals", () -> {});
		add("visuals-off", "visuals", "visuals", () -> k().visuals = false);
		add("intensity", "intensity", "intensity", () -> {});
		add("intensity-50", "intensity", "intensity", () -> k().intensity = 50);
		add("intensity-150", "intensity", "intensity", () -> k().intensity = 150);
		add("pops", "pops", "pops", () -> {});
		add("pops-off", "pops", "pops", () -> k().pops = false);
		add("debris", "maxDebris", "debris", () -> {});
		add("debris-100", "maxDebris", "debris", () -> k().maxDebris = 100);
		add("debris-4000", "maxDebris", "debris", () -> k().maxDebris = 4000);
		add("animation", "repairAnimation", "animation", () -> k().tntRepair = true);
		add("animation-off", "repairAnimation", "animation", () -> {
			k().tntRepair = true;
			k().repairAnimation = false;
		});
		String[] kinds = {"creeper", "tnt", "bed", "anchor", "crystal", "fireball", "wither"};
		for (String n : kinds) {
			// Wither shots expect "repair.skull", the kind the witherRepair control sets in
			// BlastSettings; the key is built as, for example, "creeperRepair".
			String kind = "repair." + (n.equals("wither") ? "skull" : n);
			add(n, n + "Repair", kind, () -> repair(n));
			// After reset this leaves every repair flag false, so the control is shot with its
			// repair kind off.
			add(n + "-off", n + "Repair", kind, () -> {});
		}
		add("delay", "repairDelaySeconds", "delay", () -> k().tntRepair = true);
		add("delay-1s", "repairDelaySeconds", "delay", () -> {
			k().tntRepair = true;
			k().repairDelaySeconds = 1;
		});
		add("delay-300s", "repairDelaySeconds", "delay", () -> {
			k().tntRepair = true;
			k().repairDelaySeconds = 300;
		});
		add("speed", "repairSpeed", "speed", () -> k().tntRepair = true);
		add("speed-25", "repairSpeed", "speed", () -> {
			k().tntRepair = true;
			k().repairSpeed = 25;
		});
		add("speed-400", "repairSpeed", "speed", () -> {
			k().tntRepair = true;
			k().repairSpeed = 400;
		});
		add("delay-off", "repairDelaySeconds", "delay", () -> {});
		add("speed-off", "repairSpeed", "speed", () -> {});
	}

	private static void repair(String kind) {
		switch (kind) {
			case "creeper" -> k().creeperRepair = true;
			case "tnt" -> k().tntRepair = true;
			case "bed" -> k().bedRepair = true;
			case "anchor" -> k().anchorRepair = true;
			case "crystal" -> k().crystalRepair = true;
			case "fireball" -> k().fireballRepair = true;
			// Also catches "wither" and any other name.
			default -> k().witherRepair = true;
		}
	}

	/**
	 * Copies defaults into the live Config field by field rather than replacing it. The seven
	 * repair flags are forced to false whatever their defaults.
	 */
	private static void reset() {
		Config d = new Config(), c = k();
		c.visuals = d.visuals;
		c.style = d.style;
		c.intensity = d.intensity;
		c.maxDebris = d.maxDebris;
		c.pops = d.pops;
		c.repairAnimation = d.repairAnimation;
		c.witherRepair = false;
		c.fireballRepair = false;
		c.crystalRepair = false;
		c.anchorRepair = false;
		c.bedRepair = false;
		c.tntRepair = false;
		c.creeperRepair = false;
		c.repairDelaySeconds = d.repairDelaySeconds;
		c.repairSpeed = d.repairSpeed;
	}

	static void frame(class_310 mc) {
		if (done) return;
		// If the filters match no name, the list stays empty and the run ends on this same frame.
		if (SHOTS.isEmpty()) {
			plan();
			// GUI scale 2, so the shots are comparable.
			mc.field_1690.method_42474().method_41748(2);
			mc.method_15993();
		}
		// Thanks to the short-circuit, wait only counts down while 8 or fewer writes are pending,
		// so a write backlog also pauses the countdown.
		if (Director.pending.get() > 8 || wait-- > 0) return; // let pending writes catch up
		// All shots done: debugTime goes back to -1, the config is restored, the screen closes and
		// done is set.
		if (shot >= SHOTS.size()) {
			Preview.debugTime = -1f;
			reset();
			mc.method_1507(null);
			done = true;
			return;
		}
		Shot s = SHOTS.get(shot);
		switch (step) {
			case 0 -> { // configure, open the real screen
				reset();
				s.config().run();
				Preview.debugTime = 0f;
				mc.method_1507(BlastSettings.screen(null));
				wait = 20;
				step = 1;
			}
			case 1 -> { // bring the control's row into view
				((ProfetSettingsScreen) (Object) mc.field_1755).debugRevealRow(s.key());
				wait = 30;
				step = 2;
			}
			case 2 -> { // hover the real control
				ProfetSettingsScreen hub = (ProfetSettingsScreen) (Object) mc.field_1755;
				// These four keys are the range settings in BlastSettings; every other control is
				// asked for its point with -1f.
				boolean slider = s.key().equals("intensity") || s.key().equals("maxDebris")
						|| s.key().startsWith("repairDelay") || s.key().equals("repairSpeed");
				int[] p = hub.debugPoint(s.key(), slider ? 0.5f : -1f); // sliders are hovered at their middle
				hub.debugHover(p[0], p[1]);
				wait = 40;
				step = 3;
			}
			case 3 -> { // the hovered control must show its own preview
				ProfetSettingsScreen hub = (ProfetSettingsScreen) (Object) mc.field_1755;
				// On a mismatch the check is recorded as failed and the capture step is skipped by
				// going straight to step 5.
				boolean right = s.kind().equals(hub.debugPreviewKind());
				period = PvScene.lastPeriod;
				Director.check("shows_" + s.name(), right,
						"preview " + hub.debugPreviewKind() + ", loop " + Math.round(period) + " ms");
				time = 0f;
				Preview.debugTime = 0f;
				wait = 2;
				step = right ? 4 : 5;
			}
			case 4 -> { // the preview's full loop, one shot per time step
				// The file name carries the preview time rounded to whole ms in five digits. A
				// normal shot captures every 150 ms starting at 0; with a period of 1000 that
				// gives 0, 150 … 900, seven files, since 1050 reaches the period. A dense shot
				// steps by about 16.67 ms, so the second file is -00017.
				save(mc, String.format("%s-%05d.png", s.name(), Math.round(time)));
				time += s.dense() ? 1000f / 60f : 150f;
				if (time >= period) step = 5;
				else {
					// The preview clock moves first, then one or two frames pass before the next
					// capture.
					Preview.debugTime = time;
					wait = s.dense() ? 1 : 2;
				}
			}
			// Step 5 moves to the next shot; no wait is set, so it opens on the next frame.
			default -> {
				shot++;
				step = 0;
			}
		}
	}

	/**
	 * The pending count is raised before the screenshot is requested and lowered in finally, so it
	 * drops even when the write fails. The image is closed by the try-with-resources, and failures
	 * are only printed.
	 */
	private static void save(class_310 mc, String name) {
		Path out = Director.OUT.resolve("ui").resolve(name);
		Director.pending.incrementAndGet();
		Compat.screenshot(mc.method_1522(), img -> Director.WRITER.execute(() -> {
			try (class_1011 resource = img) {
				Files.createDirectories(out.getParent());
				img.method_4314(out);
			} catch (Exception e) {
				System.out.println("[habdemo] write failed " + out + ": " + e);
			} finally {
				Director.pending.decrementAndGet();
			}
		}));
	}
}
