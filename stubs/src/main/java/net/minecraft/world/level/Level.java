package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for the game's level: what stands at a position. */
public abstract class Level {
    public abstract BlockState getBlockState(BlockPos pos);
}
