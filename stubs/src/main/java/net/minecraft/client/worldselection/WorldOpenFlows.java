package net.minecraft.client.worldselection;

/** Stand-in for the game's world opener. The stand-in game has no saved worlds: opening one only runs the callback. */
public class WorldOpenFlows {
    public void openWorld(String name, Runnable onCancel) {
        onCancel.run();
    }
}
