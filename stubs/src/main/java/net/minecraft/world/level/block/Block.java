package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for a kind of block: solid (a full collision cube) or not, with one state. */
public class Block {
    public final boolean solid;
    private final BlockState state = new BlockState(this);

    public Block(boolean solid) {
        this.solid = solid;
    }

    public BlockState defaultBlockState() {
        return state;
    }
}
