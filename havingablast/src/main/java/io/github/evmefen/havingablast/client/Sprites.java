package io.github.evmefen.havingablast.client;

import com.mojang.blaze3d.platform.NativeImage;

import io.github.evmefen.havingablast.HavingABlast;

import java.io.InputStream;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

/** The sprite sheet of the boom, the poofs and the sparks (layout: see Boom), 256×768, loaded on first use. */
final class Sprites {
    static final Identifier SHEET = Identifier.fromNamespaceAndPath("havingablast", "textures/fx/sprites.png");

    private static RenderType type;
    /** Set when the sheet failed to load; it is not tried again. */
    private static boolean failed;

    private Sprites() {}

    /** The sheet's render type, loading and registering the sheet the first time; null if it cannot be loaded. */
    static RenderType type() {
        if (type != null || failed) return type;
        try (InputStream in = Sprites.class.getResourceAsStream("/assets/" + SHEET.getNamespace() + "/" + SHEET.getPath())) {
            if (in == null) throw new IllegalStateException("missing sprites.png");
            type = Styles.texture(SHEET, NativeImage.read(in));
        } catch (Exception e) {
            failed = true;
            HavingABlast.LOG.error("Having a Blast: cannot load the sprite sheet", e);
        }
        return type;
    }
}
