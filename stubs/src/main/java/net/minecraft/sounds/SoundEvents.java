package net.minecraft.sounds;

/** Stand-in for the game's list of sounds: the ones the code plays. */
public final class SoundEvents {
    private SoundEvents() {}

    public static final SoundEvent ITEM_PICKUP = new SoundEvent();
}
