package net.minecraft.world.entity.boss.wither;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for the wither, a mixin target: the source of its spawn blast, and on the step of its
 * AI after it is hurt it breaks the blocks around it, 3 wide and 4 high from its feet.
 */
public class WitherBoss extends Entity {
    /** How a block is broken in that step. */
    @FunctionalInterface
    public interface Breaker {
        boolean destroyBlock(ServerLevel level, BlockPos pos, boolean drop, Entity by);
    }

    /**
     * The call that the mod's mixin redirects. The stand-in applies no mixins: the host sets this
     * to what the mixin does.
     */
    public static Breaker mixin = ServerLevel::destroyBlock;

    public WitherBoss(Vec3 position) {
        super(position);
    }

    /** The step of its AI on which it breaks the blocks around it, as it does once hurt. */
    public void customServerAiStep(ServerLevel level) {
        BlockPos at = BlockPos.containing(position().x, position().y, position().z);
        for (int x = -1; x <= 1; x++)
            for (int y = 0; y <= 3; y++)
                for (int z = -1; z <= 1; z++) mixin.destroyBlock(level, new BlockPos(at.getX() + x, at.getY() + y, at.getZ() + z), true, this);
    }
}
