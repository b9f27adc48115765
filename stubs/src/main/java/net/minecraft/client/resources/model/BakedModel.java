package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for a block model: a unit cube for every block but air, one quad per face, none unculled. */
public final class BakedModel {
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
        return side == null || state.isAir() ? List.of() : List.of(new BakedQuad(side));
    }
}
