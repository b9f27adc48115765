package net.minecraft.client;

/** Stand-in for the game's options: the key bindings and the settings the project reads. */
public class Options {
    public final KeyMapping keyAttack = new KeyMapping("key.attack", "Left Button");
    public final KeyMapping keyUse = new KeyMapping("key.use", "Right Button");
    private final OptionInstance<Boolean> entityShadows = new OptionInstance<>(true);
    private final OptionInstance<Integer> guiScale = new OptionInstance<>(2);

    public OptionInstance<Boolean> entityShadows() {
        return entityShadows;
    }

    public OptionInstance<Integer> guiScale() {
        return guiScale;
    }
}
