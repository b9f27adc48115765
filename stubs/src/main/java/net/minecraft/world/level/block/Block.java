package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for a kind of block: solid (a full collision cube) or not, liquid or not, with one state. */
public class Block {
    public final boolean solid, liquid;
    private final BlockState state = new BlockState(this);

    public Block(boolean solid, boolean liquid) {
        this.solid = solid;
        this.liquid = liquid;
    }

    public BlockState defaultBlockState() {
        return state;
    }
}
