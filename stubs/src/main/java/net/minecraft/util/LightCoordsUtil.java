package net.minecraft.util;

/** Stand-in for the game's packed light: block light in bits 4-7, sky light in bits 20-23. */
public final class LightCoordsUtil {
    private LightCoordsUtil() {}

    public static int pack(int block, int sky) {
        return block << 4 | sky << 20;
    }

    public static int block(int packed) {
        return packed >> 4 & 0xF;
    }

    public static int sky(int packed) {
        return packed >> 20 & 0xF;
    }

    public static int withBlock(int packed, int block) {
        return packed & ~0xF0 | block << 4;
    }
}
