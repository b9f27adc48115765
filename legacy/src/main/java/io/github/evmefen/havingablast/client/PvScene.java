package io.github.evmefen.havingablast.client;

import io.github.evmefen.havingablast.Config;
import io.github.evmefen.profetsettings.ModDef;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;

/**
 * One section of the settings preview: a blast cycle, looping.
 */
public final class PvScene extends PvStage {

  /** Which source a scene explodes, and so which model and damage profile it shows. */
  private enum Source {
    TNT,
    CREEPER,
    BED,
    ANCHOR,
    CRYSTAL,
    FIREBALL,
    SKULL,
    /** A static arrangement with nothing to set off. */
    NONE
  }

  /** What about the cycle this section is showing. */
  private enum Show {
    STYLE,
    VISUALS,
    INTENSITY,
    POPS,
    DEBRIS,
    ANIMATION,
    DELAY,
    SPEED,
    /** A repair page: on while its source is rebuilt, off when it is not. */
    KIND
  }

  /** Length of the fade at each end of a loop that does not repair, in milliseconds. */
  private static final float SEAM = 220;

  private final Show show;
  private final Source source;

  private PvBlast blast;
  /** The settings the current blast was built with, so a change rebuilds it. */
  private int built = Integer.MIN_VALUE;

  private float bang;
  private float end;
  private float repairFrom;
  private boolean repairing;

  /** Length of the most recently built section period. */
  public static float lastPeriod;

  private static final float CLOCK = 10;

  private PvScene(Show show, Source source) {
    this.show = show;
    this.source = source;
  }

  /** Registers every settings scene. */
  public static void register(ModDef mod) {
    mod.scene("style", def -> new PvScene(Show.STYLE, Source.TNT))
        .scene("visuals", def -> new PvScene(Show.VISUALS, Source.TNT))
        .scene("intensity", def -> new PvScene(Show.INTENSITY, Source.CREEPER))
        .scene("pops", def -> new PvScene(Show.POPS, Source.NONE))
        .scene("debris", def -> new PvScene(Show.DEBRIS, Source.TNT))
        .scene("animation", def -> new PvScene(Show.ANIMATION, Source.TNT))
        .scene("delay", def -> new PvScene(Show.DELAY, Source.TNT))
        .scene("speed", def -> new PvScene(Show.SPEED, Source.TNT));

    // One repair preview per source that can be repaired.
    for (Source source : Source.values()) {
      // NONE has nothing to repair, so it gets no page.
      if (source != Source.NONE) {
        mod.scene("repair." + source.name().toLowerCase(Locale.ROOT),
            def -> new PvScene(Show.KIND, source));
      }
    }
  }

  /** Whether this source's repair is switched on. */
  private boolean kindOn() {
    Config config = Config.get();
    return switch (source) {
      case TNT -> config.tntRepair;
      case CREEPER -> config.creeperRepair;
      case BED -> config.bedRepair;
      case ANCHOR -> config.anchorRepair;
      case CRYSTAL -> config.crystalRepair;
      case FIREBALL -> config.fireballRepair;
      case SKULL -> config.witherRepair;
      case NONE -> false;
    };
  }

  /** Whether any source is rebuilt. */
  private static boolean anyRepair() {
    Config config = Config.get();
    return config.tntRepair || config.creeperRepair || config.bedRepair || config.anchorRepair
        || config.crystalRepair || config.fireballRepair || config.witherRepair;
  }

  @Override
  String note() {
    if (show == Show.KIND && !kindOn()) {
      String name = source == Source.TNT ? "TNT"
          : source == Source.SKULL ? "Wither"
          : source == Source.CREEPER ? "Creeper"
          : source == Source.BED ? "Bed"
          : source == Source.ANCHOR ? "Anchor"
          : source == Source.CRYSTAL ? "Crystal"
          : "Fireball";
      return name + " repair is off: vanilla";
    }
    if (!BlastClient.visuals()) {
      return "Cartoon explosions are off: vanilla";
    }
    if (show == Show.POPS && !Config.get().pops) {
      return "Debris pops are off";
    }
    if (show == Show.ANIMATION && !Config.get().repairAnimation) {
      return "Repair animation is off";
    }
    if ((show == Show.ANIMATION || show == Show.DELAY || show == Show.SPEED) && !anyRepair()) {
      return "Needs a blast repair switched on";
    }
    return null;
  }

  /** Puts one block of the given name at every x, y, z triple. */
  private static void put(Map<class_2338, Look> walls, String name, int... xyz) {
    for (int i = 0; i < xyz.length; i += 3) {
      // The argument count must be a multiple of three.
      walls.put(new class_2338(xyz[i], xyz[i + 1], xyz[i + 2]), Look.all(name));
    }
  }

  /** The shared corner structure, built from two kinds of block. */
  private static Map<class_2338, Look> corner(String main, String other) {
    Map<class_2338, Look> walls = new LinkedHashMap<>();
    put(walls, main,
        -2, 0, -1,  -1, 0, -1,  0, 0, -1,  1, 0, -1,  -1, 1, -1,
        -2, 0,  0,  -2, 0,  1);
    put(walls, other,
        2, 0, -1,  0, 1, -1,  -2, 1, -1,  -2, 1, 0,  1, 1, -1);
    put(walls, main,
        -3, 0, 0,  -2, 0, -2);
    put(walls, other,
        -3, 0, 1,  0, 0, -3);
    return walls;
  }

  /** The structure this page blasts apart. */
  private Map<class_2338, Look> blocks() {
    return switch (show) {
      case STYLE -> {
        Map<class_2338, Look> walls = corner("cobblestone", "dirt");
        put(walls, "dirt", 1, 0, 0,  -1, 0, 1);
        yield walls;
      }
      case VISUALS -> {
        Map<class_2338, Look> walls = corner("oak_planks", "bricks");
        put(walls, "bricks", 1, 0, 0, -1, 0, 0);
        yield walls;
      }
      case INTENSITY -> corner("sandstone", "cut_sandstone");
      case POPS -> {
        Map<class_2338, Look> walls = new LinkedHashMap<>();
        put(walls, "dirt", -1, 0, 0,  0, 0, -1);
        put(walls, "oak_planks", 0, 0, 0);
        put(walls, "bricks", -1, 0, -1);
        put(walls, "cobblestone", 0, 1, -1);
        put(walls, "stone_bricks", -1, 1, 0);
        yield walls;
      }
      // A two-course slab: a dirt layer over a checkered stone floor.
      case DEBRIS -> {
        Map<class_2338, Look> walls = new LinkedHashMap<>();
        for (int y = 0; y < 2; y++) {
          for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 1; z++) {
              // Parity of x + z gives a checkerboard, negative coordinates included.
              put(walls, y == 1 ? "dirt" : ((x + z) & 1) == 0 ? "cobblestone" : "stone",
                  x, y, z);
            }
          }
        }
        yield walls;
      }
      default -> switch (source) {
        case TNT -> corner("bricks", "oak_planks");
        case BED -> corner("netherrack", "quartz_bricks");
        case ANCHOR -> corner("diorite", "polished_diorite");
        case CRYSTAL -> corner("end_stone", "end_stone_bricks");
        case FIREBALL -> corner("netherrack", "quartz_bricks");
        case SKULL -> corner("sandstone", "cut_sandstone");
        case CREEPER, NONE -> corner("cobblestone", "oak_planks");
      };
    };
  }

  /** Ticks from the start of the loop to the bang. */
  private float fuseTicks() {
    return switch (source) {
      case TNT -> show == Show.STYLE || show == Show.VISUALS ? 20 : show == Show.KIND ? 24 : 14;
      case CREEPER -> show == Show.INTENSITY ? 22 : 26;
      case FIREBALL, SKULL -> 18;
      default -> 16;
    };
  }

  /**
   * The repair delay setting on a logarithmic scale: 0 at one second, 1 at three hundred.
   */
  private static float delay() {
    // The floor of 1 keeps the log from going negative or undefined for zero or negative delays.
    // Delays over 300 give values above 1, and 17.3 seconds gives about 0.5.
    return (float) (Math.log(Math.max(1, Config.get().repairDelaySeconds)) / Math.log(300));
  }

  /**
   * (Re)builds the blast for the current settings when they change, so toggling a module visibly
   * changes what the cycle shows.
   */
  private void build() {
    int now = signature();
    // The null check makes the first call build even if the signature happens to equal the initial
    // value.
    if (now == built && blast != null) {
      return;
    }
    built = now;
    Config config = Config.get();

    class_243 origin;
    double power;
    float scale = 3;
    switch (source) {
      case CREEPER -> {
        origin = new class_243(0.5, 0.8, 0.4);
        power = 2.1;
        if (show == Show.INTENSITY) {
          scale = 2.4F;
        }
      }
      case CRYSTAL -> {
        origin = new class_243(0.5, 1.0, 0.4);
        power = 2.35;
      }
      case TNT -> {
        origin = new class_243(0.5, show == Show.DEBRIS ? 2.0 : 0.5, 0.5);
        power = show == Show.DEBRIS ? 3.5 : 2.25;
      }
      case BED, ANCHOR -> {
        origin = new class_243(0.5, 0.5, 0.4);
        power = 2.25;
      }
      case FIREBALL, SKULL -> {
        origin = new class_243(0.2, 1.0, -0.2);
        scale = 1;
        power = 1.35;
      }
      default -> {
        origin = new class_243(0.0, 0.3, 0.0);
        scale = 0.5F;
        power = 3.0;
      }
    }

    repairing = show == Show.ANIMATION || show == Show.DELAY || show == Show.SPEED
        || (show == Show.KIND && kindOn());
    // Debris rate scales with the setting, so 2000 max debris gives 0.5.
    float rate = show == Show.DEBRIS ? config.maxDebris / 4000F : 1;

    // The seed is fixed and differs by show only, so every repair page shares one seed.
    blast = new PvBlast(blocks(), origin, scale, power, rate, repairing, show == Show.POPS,
        20261130L + show.ordinal());

    // Times are in milliseconds at 50 per tick. A TNT style page bangs at 20 × 50 = 1000. Pops
    // uses a negative bang, so its blast has already gone off when the loop starts.
    bang = show == Show.POPS ? -250 : fuseTicks() * 50;
    float length;
    if (repairing) {
      // On the delay page the wait maps the 0 to 1 delay scale onto 20 to 80 ticks, so a 300
      // second delay starts the repair at tick 80. Other repair pages start at the settle time,
      // capped at 28.
      repairFrom = show == Show.DELAY ? 20 + 60 * delay() : Math.min(blast.settled, 28);
      blast.repair(repairFrom, config.repairSpeed);
      // The loop must outlast both the rebuild and the settling, with a small margin after each.
      length = Math.max(blast.rebuilt + 10, blast.settled + 2);
    } else {
      length = switch (show) {
        case INTENSITY -> 46;
        case POPS -> blast.settled + 6;
        case DEBRIS -> blast.pieces() <= 3 ? 24 : 44;
        default -> 42;
      };
    }
    // For example, TNT style ends at 1000 + 42 × 50 = 3100 ms.
    end = bang + length * 50;
  }

  @Override
  float period() {
    build();
    // This is overwritten by whichever section computed its period last.
    lastPeriod = end;
    return end;
  }

  private boolean closes() {
    return repairing;
  }

  @Override
  float curtain(float at) {
    if (closes()) {
      return 0;
    }
    // The view fades in over the first 220 ms and out over the last 220 ms. Repair loops skip this
    // because the rebuilt structure already matches the loop start.
    return at < SEAM ? 1 - at / SEAM : at > end - SEAM ? (at - (end - SEAM)) / SEAM : 0;
  }

  @Override
  class_304 key(float at) {
    // Bed, anchor and crystal show a key until 600 ms after the bang.
    if ((source == Source.BED || source == Source.ANCHOR || source == Source.CRYSTAL) && at <= bang + 600) {
      class_315 options = class_310.method_1551().field_1690;
      return source == Source.CRYSTAL ? options.field_1886 : options.field_1904;
    }
    return null;
  }

  @Override
  boolean keyDown(float at) {
    // The key shows as held from 140 ms before the bang to 80 ms after it.
    return at > bang - 140 && at < bang + 80;
  }

  @Override
  void scene(float at) {
    switch (show) {
      case STYLE, VISUALS -> camera(9, 2, 102);
      case INTENSITY -> camera(8, 0, 104);
      case POPS -> camera(16, 0, 80);
      case DEBRIS -> camera(8.5F, 2, 102);
      case DELAY -> camera(9, -6, 102);
      case SPEED -> camera(9, 2, 102);
      default -> {
        boolean fast = source == Source.FIREBALL || source == Source.SKULL;
        camera(fast ? 11.5F : 9, 2, fast ? 100 : 102);
      }
    }

    float t = (at - bang) / 50;
    blast.draw(this, t);

    // The source is full size before the bang. In a repair loop it zooms back in over the last 260
    // ms, reaching full size 40 ms before the end.
    float grow = at < bang ? 1 : closes() && at > end - 260
        ? pop((at - (end - 260)) / SEAM) : 0;
    // Skips drawing the source while it is too small to see.
    if (grow > 0.02F) {
      source(at, at < bang, grow);
    }

    if (show == Show.DELAY && t >= 10 && t < repairFrom) {
      clock(t);
    }
  }

  /** Eases a zoom with a small overshoot. */
  private static float pop(float x) {
    x = Math.min(1, Math.max(0, x)) - 1;
    // The input is clamped to 0..1 and then shifted to -1..0. This gives 0 at the start and 1 at
    // the end, peaking at about 1.08 near 0.7.
    return 1 + 2.7F * x * x * x + 1.7F * x * x;
  }

  /**
   * Draws the source that set the blast off.
   */
  private void source(float at, boolean live, float grow) {
    // While live this counts down the fuse ticks still left. Afterwards it stays at the full fuse.
    float mt = live ? (bang - at) / 50 : fuseTicks();
    float ticks = fuseTicks();
    float age = at / 50;
    switch (source) {
      case TNT -> PvModels.tnt(this, 0.5, show == Show.DEBRIS ? 2 : 0, 0.5, mt, grow);
      // The creeper swells from 0 to 1 over the fuse.
      case CREEPER -> PvModels.creeper(this, 0.5, 0, 0.6,
          live ? Math.min(1, at / bang) : 0, age, grow);
      case BED -> PvModels.bed(this, 0, 0, 1, grow);
      case ANCHOR -> PvModels.anchor(this, 0, 0, 0, grow);
      // After the bang the age is measured back from the loop end, so it reaches 0 exactly when
      // the next loop begins.
      case CRYSTAL -> PvModels.crystal(this, 0.5, 0, 0.5, live ? age : age - end / 50,
          1.3F * grow);
      case FIREBALL, SKULL -> {
        // The shot flies in over the fuse, trailing smoke puffs behind it.
        float f = 1 - mt / ticks;
        if (!live) {
          break;
        }

        for (int i = 1; i <= 8; i++) {
          // Each puff trails the shot by 0.055 of the flight. The loop stops at the first puff
          // that has not started yet.
          float p = f - i * 0.055F;
          if (p < 0) {
            break;
          }
          // The frame runs from 7 for the nearest puff down to 1 for the eighth.
          int frame = 7 - (i - 1) * 7 / 8;
          sprite(texture("particle/generic_" + frame), 8, 8, 0, 0, 8, 8,
              lerp(6.4F, 0.4F, p) + 0.08F * (i % 3 - 1), lerp(4, 1, p) + 0.02F * i,
              lerp(0.6F, 0.2F, p), 0.55F, 0xFF8A8480);
        }

        PvModels.shot(this, source == Source.SKULL, lerp(6.4F, 0.4F, f), lerp(4, 1, f),
            lerp(0.6F, 0.2F, f), age);
      }
      default -> {
      }
    }
  }

  /** Draws a clock that turns while the repair waits to start. */
  private void clock(float t) {
    // On the delay page the wait is at least 10 ticks, so the divisor is never zero.
    float frac = Math.min(1, Math.max(0, (t - 10) / (repairFrom - 10)));
    float fast = delay();
    // The clock turns half a revolution at a one second delay and 8 revolutions at 300 seconds.
    float turns = 0.5F + 7.5F * fast * fast;
    // Each revolution has 64 frames. The modulo wraps the frame number after each full turn.
    int frame = (int) (frac * turns * 64) % 64;
    // The clock grows in over 4 ticks and shrinks away over the last 2 ticks before the repair
    // starts.
    float grow = pop(Math.min(1, (t - 10) / 4))
        * Math.max(0, Math.min(1, (repairFrom - t) / 2));
    // Frame ids below 10 are zero-padded.
    String id = frame < 10 ? "item/clock_0" + frame : "item/clock_" + frame;
    overlay(texture(id), 166, 34, 32 * grow);
  }
}
