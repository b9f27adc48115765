package net.minecraft.client.renderer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;

/** Stand-in for the game's world renderer: the light at a position. The stand-in world has sky light only. */
public final class LevelRenderer {
    private LevelRenderer() {}

    public static int getLightColor(ClientLevel level, BlockPos pos) {
        return LightCoordsUtil.pack(0, level.canSeeSky(pos) ? 15 : 0);
    }
}
