package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Stand-in for a block state: its block decides air, water and collision (a full cube or nothing). */
public final class BlockState {
    private static final VoxelShape CUBE = new VoxelShape(new AABB(0, 0, 0, 1, 1, 1));
    private static final VoxelShape EMPTY = new VoxelShape(null);

    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public boolean isSolidRender() {
        return block.solid;
    }

    /**
     * The level and pos are ignored and the shape comes only from the block's solid flag, a full
     * cube or nothing, whereas Minecraft's collision shapes depend on the block.
     */
    public VoxelShape getCollisionShape(Level level, BlockPos pos) {
        return block.solid ? CUBE : EMPTY;
    }

    public FluidState getFluidState() {
        return new FluidState(block != Blocks.WATER);
    }
}
