package net.minecraft.client.renderer.block.model;

import net.minecraft.core.Direction;

/** Stand-in for one quad of a block model: the face of the unit cube that looks toward its direction. */
public record BakedQuad(Direction direction) {
}
