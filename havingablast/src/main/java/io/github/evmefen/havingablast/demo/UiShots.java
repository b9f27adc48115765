/*
 * Captures screenshots of the settings screen's preview tiles, advancing one step per call to
 * frame. On the first call, plan fills the shot list through add, which filters shots by the
 * havingablast.demo.ui and havingablast.demo.dense system properties. Each shot then moves through
 * a small state machine: reset the config and apply the shot's tweak, open the screen, scroll to
 * the row, hover it, check the preview kind, then save frames across one preview loop. The static
 * fields carry that state between frames. Screenshot writes run on Director.WRITER and are counted
 * in Director.pending, which frame uses to throttle itself.
 */
package io.github.evmefen.havingablast.demo;

import com.mojang.blaze3d.platform.NativeImage;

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

import net.minecraft.client.Minecraft;

/** Captures screenshots of the settings screen's tile previews. */
final class UiShots {
    /** kind = the preview kind the tile is expected to show. */
    private record Shot(String name, String key, String kind, Runnable config, boolean dense) {
    }

    /**
     * Filled once by plan; an empty list is what makes frame call plan. If the filters select
     * nothing, the first frame finds shot 0 >= size 0 and finishes at once.
     */
    private static final List<Shot> SHOTS = new ArrayList<>();
    /**
     * shot indexes SHOTS, step is the current stage (0 to 5) of that shot, and wait is the number
     * of frames still to skip before the next stage runs.
     */
    private static int shot, step, wait;
    /**
     * time is the preview clock, in ms, for the next capture; period is the loop length that
     * PvScene reported for the current tile.
     */
    private static float time, period;
    static boolean done;

    private UiShots() {
    }

    /** Comma-separated system-property list (absent/empty = no entry). */
    private static List<String> only(String property) {
        // Splits on commas without trimming, so "pops, visuals" yields " visuals", which matches
        // no shot name.
        String s = System.getProperty(property, "");
        return s.isEmpty() ? List.of() : Arrays.asList(s.split(","));
    }

    /**
     * The dense list takes precedence over the ui list. If any dense names are set, only those
     * shots are added, all marked dense, and havingablast.demo.ui is ignored. Otherwise an empty
     * ui list admits every shot, and a non-empty one admits only the names it lists. Example:
     * dense=debris gives a single dense "debris" shot.
     */
    private static void add(String name, String key, String kind, Runnable config) {
        List<String> some = only("havingablast.demo.ui");
        List<String> dense = only("havingablast.demo.dense");
        if (dense.contains(name)) {
            SHOTS.add(new Shot(name, key, kind, config, true));
        } else if (dense.isEmpty() && (some.isEmpty() || some.contains(name))) {
            SHOTS.add(new Shot(name, key, kind, config, false));
        }
    }

    private static Config config() {
        return Config.get();
    }

    /**
     * Each shot gives a file-name prefix, the setting row key to scroll to, the preview kind
     * expected, and a tweak run after reset. An empty tweak shows the reset state. The animation,
     * delay and speed shots also switch tntRepair on.
     */
    private static void plan() {
        add("style-halo", "style", "style", () -> {
        });
        add("style-classic", "style", "style", () -> config().style = "classic");
        add("style-vanilla", "style", "style", () -> config().style = "vanilla");
        add("visuals", "visuals", "visuals", () -> {
        });
        add("visuals-off", "visuals", "visuals", () -> config().visuals = false);
        add("intensity", "intensity", "intensity", () -> {
        });
        add("intensity-50", "intensity", "intensity", () -> config().intensity = 50);
        add("intensity-150", "intensity", "intensity", () -> config().intensity = 150);
        add("pops", "pops", "pops", () -> {
        });
        add("pops-off", "pops", "pops", () -> config().pops = false);
        add("debris", "maxDebris", "debris", () -> {
        });
        add("debris-100", "maxDebris", "debris", () -> config().maxDebris = 100);
        add("debris-4000", "maxDebris", "debris", () -> config().maxDebris = 4000);
        add("animation", "repairAnimation", "animation", () -> config().tntRepair = true);
        add("animation-off", "repairAnimation", "animation", () -> {
            config().tntRepair = true;
            config().repairAnimation = false;
        });
        String[] kinds = { "creeper", "tnt", "bed", "anchor", "crystal", "fireball", "wither" };
        for (String n : kinds) {
            // Only wither maps to a different kind, "repair.skull", matching the preview key in
            // BlastSettings. The "-off" shots need no tweak, because reset already turns every
            // repair off.
            String kind = "repair." + (n.equals("wither") ? "skull" : n);
            add(n, n + "Repair", kind, () -> repair(n));
            add(n + "-off", n + "Repair", kind, () -> {
            });
        }
        add("delay", "repairDelaySeconds", "delay", () -> config().tntRepair = true);
        add("delay-1s", "repairDelaySeconds", "delay", () -> {
            config().tntRepair = true;
            config().repairDelaySeconds = 1;
        });
        add("delay-300s", "repairDelaySeconds", "delay", () -> {
            config().tntRepair = true;
            config().repairDelaySeconds = 300;
        });
        add("speed", "repairSpeed", "speed", () -> config().tntRepair = true);
        add("speed-25", "repairSpeed", "speed", () -> {
            config().tntRepair = true;
            config().repairSpeed = 25;
        });
        add("speed-400", "repairSpeed", "speed", () -> {
            config().tntRepair = true;
            config().repairSpeed = 400;
        });
        add("delay-off", "repairDelaySeconds", "delay", () -> {
        });
        add("speed-off", "repairSpeed", "speed", () -> {
        });
    }

    /**
     * The default branch handles "wither", and would also catch any unlisted name.
     */
    private static void repair(String kind) {
        switch (kind) {
            case "creeper" -> config().creeperRepair = true;
            case "tnt" -> config().tntRepair = true;
            case "bed" -> config().bedRepair = true;
            case "anchor" -> config().anchorRepair = true;
            case "crystal" -> config().crystalRepair = true;
            case "fireball" -> config().fireballRepair = true;
            default -> config().witherRepair = true;
        }
    }

    private static void reset() {
        // Visual settings back to defaults, every blast repair off.
        Config d = new Config();
        Config c = config();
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

    /** Advances the shot sequence by one frame. */
    static void frame(Minecraft mc) {
        if (done) {
            return;
        }
        // Runs on the first frame only. It fixes the GUI scale at 2 and resizes, so that every
        // capture is taken at the same scale.
        if (SHOTS.isEmpty()) {
            plan();
            mc.options.guiScale().set(2);
            mc.resizeGui();
        }
        // Hold off while too many screenshots are still being written or the
        // current step is still waiting.
        if (Director.pending.get() > 8 || wait-- > 0) {
            return;
        }
        // Reached only after the last shot's final stage has moved shot past the end of the list.
        if (shot >= SHOTS.size()) {
            // Unpin the preview clock and restore the defaults.
            Preview.debugTime = -1f;
            reset();
            mc.gui.setScreen(null);
            done = true;
            return;
        }
        Shot s = SHOTS.get(shot);
        // Stage 0 sets up, 1 scrolls, 2 hovers, 3 verifies, and 4 captures. The default branch
        // (stage 5) moves on to the next shot.
        switch (step) {
            case 0 -> {
                // A preview comes from the SHOWN config: first drop every
                // preset effect, then turn on exactly this shot's one. The
                // preview clock is pinned at 0.
                reset();
                s.config().run();
                Preview.debugTime = 0f;
                mc.gui.setScreen(BlastSettings.screen(null));
                wait = 20;
                step = 1;
            }
            case 1 -> {
                // Scroll down to the tile - via the UI, like a human would.
                ((ProfetSettingsScreen) mc.gui.screen()).debugRevealRow(s.key());
                wait = 30;
                step = 2;
            }
            case 2 -> {
                // Point at the middle of the slider track for slider tiles.
                ProfetSettingsScreen hub = (ProfetSettingsScreen) mc.gui.screen();
                // These are the four range settings. debugPoint receives 0.5 to aim at the middle
                // of the track, and -1 for tiles that are not sliders.
                boolean slider = s.key().equals("intensity") || s.key().equals("maxDebris")
                        || s.key().startsWith("repairDelay") || s.key().equals("repairSpeed");
                int[] p = hub.debugPoint(s.key(), slider ? 0.5f : -1f);
                hub.debugHover(p[0], p[1]);
                wait = 40;
                step = 3;
            }
            case 3 -> {
                // The shot begins HERE: from now on every captured frame shows
                // the looping preview - whose period and kind the system
                // reports. A shot showing anything else fails.
                ProfetSettingsScreen hub = (ProfetSettingsScreen) mc.gui.screen();
                boolean right = s.kind().equals(hub.debugPreviewKind());
                // period is read once, before any capture, and stage 4 stops when the clock
                // reaches it.
                period = PvScene.lastPeriod;
                Director.check("shows_" + s.name(), right,
                        "preview " + hub.debugPreviewKind() + ", loop " + Math.round(period) + " ms");
                time = 0f;
                Preview.debugTime = 0f;
                wait = 2;
                // A wrong preview is recorded as failed by Director.check, and the shot then skips
                // straight to stage 5 with no captures.
                step = right ? 4 : 5;
            }
            case 4 -> {
                // One full loop of the tile's own preview, in fixed time steps.
                save(mc, String.format("%s-%05d.png", s.name(), Math.round(time)));
                // Dense shots step 1000/60 ms (about 16.67 ms, 60 frames per second), other shots
                // 150 ms. With a 2000 ms period, the normal steps capture at 0, 150, …, 1950,
                // which is 14 frames, and the next step to 2100 ends the shot.
                time += s.dense() ? 1000f / 60 : 150f;
                if (time >= period) {
                    step = 5;
                } else {
                    Preview.debugTime = time;
                    // Dense shots skip one frame after the clock moves, other shots two, before
                    // the next capture.
                    wait = s.dense() ? 1 : 2;
                }
            }
            default -> {
                shot++;
                step = 0;
            }
        }
    }

    private static void save(Minecraft mc, String name) {
        Path out = Director.OUT.resolve("ui").resolve(name);
        // pending rises before the screenshot is requested. It falls in the finally block on the
        // writer thread, so a failed write still releases its slot in frame's throttle.
        Director.pending.incrementAndGet();
        Compat.screenshot(mc.gameRenderer.mainRenderTarget(), img -> Director.WRITER.execute(() -> {
            // try-with-resources closes the NativeImage once it has been written or the write has
            // failed.
            try (img) {
                Files.createDirectories(out.getParent());
                img.writeToFile(out);
            } catch (Exception e) {
                // A failed write is printed rather than rethrown, so the run carries on with the
                // next capture.
                System.out.println("[habdemo] write failed " + out + ": " + e);
            } finally {
                Director.pending.decrementAndGet();
            }
        }));
    }
}
