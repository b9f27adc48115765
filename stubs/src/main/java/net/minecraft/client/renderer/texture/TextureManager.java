package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** Stand-in for the game's texture registry: textures registered under an id, looked up when drawn. */
public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    public void register(Identifier id, AbstractTexture texture) {
        textures.put(id, texture);
    }

    /** The registered texture, or null. */
    public AbstractTexture getTexture(Identifier id) {
        return textures.get(id);
    }
}
