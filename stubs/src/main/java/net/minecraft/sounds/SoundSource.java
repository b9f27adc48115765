package net.minecraft.sounds;

/** Stand-in for the volume slider a sound plays under. */
public enum SoundSource {
    BLOCKS
}
