package io.github.evmefen.havingablast.demo;

import io.github.evmefen.havingablast.HavingABlast;

import net.minecraft.client.Minecraft;

/**
 * Forge starts its event bus late, so on Forge the scenes leave the world once and open it again.
 */
final class Rejoin {
    private static int state; // 0 = waiting to join, 1 = rejoining, 2 = done (Forge loader only)
    private static int wait;

    private Rejoin() {}

    /** Drive the rejoin across ticks. Returns true while the scenes must wait out the re-join. */
    static boolean tick(Minecraft mc) {
        if (state == 2 || !"forge".equals(HavingABlast.loader())) {
            return false;
        }
        if (state == 0) {
            if (mc.level == null || mc.player == null) return false;
            state = 1;
            System.out.println("[habdemo] rejoining the world (Forge starts its event bus late)");
            mc.level.disconnect();
            mc.disconnect();
            return true;
        }
        // Until both the level and the integrated server are gone the disconnect is still running,
        // so keep waiting without counting ticks.
        if (mc.level != null || mc.getSingleplayerServer() != null) return true;
        // once fully disconnected, wait 60 ticks before reopening the world
        if (++wait < 60) return true;
        // Set before opening so later ticks return false and never reopen the world.
        state = 2;
        mc.createWorldOpenFlows().openWorld("scene", () -> {});
        return true;
    }
}
