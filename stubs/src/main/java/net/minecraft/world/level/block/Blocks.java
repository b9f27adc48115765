package net.minecraft.world.level.block;

/** Stand-in for the game's block list: the kinds the stand-in world is built from. */
public final class Blocks {
    private Blocks() {}

    public static final Block AIR = new Block(false);
    public static final Block STONE = new Block(true);
    public static final Block FIRE = new Block(false);
    public static final Block WATER = new Block(false);
}
