package net.minecraft.sounds;

/** Stand-in for a sound the game can play. */
public final class SoundEvent {
}
