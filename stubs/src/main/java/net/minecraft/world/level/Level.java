package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for the game's level: block states held in a map, air elsewhere, and a game clock that is ticked. */
public abstract class Level {
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private long gameTime;

    public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos);
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }

    public long getGameTime() {
        return gameTime;
    }

    /** One game tick: the clock moves on. */
    public void tick() {
        gameTime++;
    }
}
