package net.minecraft.world.level.block;

/** Stand-in for the TNT block. */
public class TntBlock extends Block {
    public TntBlock() {
        super(true);
    }
}
