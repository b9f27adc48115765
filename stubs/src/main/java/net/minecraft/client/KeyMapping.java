package net.minecraft.client;

/** Stand-in for the game's key binding: a name and the key it is bound to. */
public class KeyMapping {
    private final String name;
    private final String key;

    public KeyMapping(String name, String key) {
        this.name = name;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    /** The bound key as shown to the player. */
    public String keyName() {
        return key;
    }
}
