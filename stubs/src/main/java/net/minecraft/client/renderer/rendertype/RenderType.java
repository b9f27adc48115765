package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

/** Stand-in for a render type: how geometry is drawn (its name) and with which texture. */
public record RenderType(String name, Identifier texture) {
}
