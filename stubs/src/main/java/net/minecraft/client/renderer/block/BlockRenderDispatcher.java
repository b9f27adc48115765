package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for the game's block renderer: the model of a block state. */
public final class BlockRenderDispatcher {
    private final BakedModel cube = new BakedModel();

    public BakedModel getBlockModel(BlockState state) {
        return cube;
    }
}
