/*
 * Lets the repair record each block the wither destroys during its server AI step while the block
 * is still there, then destroys it with the game's own call.
 */
package io.github.evmefen.havingablast.mixin;

import io.github.evmefen.havingablast.repair.Repair;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.wither.WitherBoss;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** The hurt wither hands each block it breaks to the repair first. */
@Mixin(WitherBoss.class)
abstract class WitherBossMixin {
    @Redirect(method = "customServerAiStep", at = @At(value = "INVOKE",
        target = "Lnet/minecraft/server/level/ServerLevel;destroyBlock(Lnet/minecraft/core/BlockPos;ZLnet/minecraft/world/entity/Entity;)Z"))
    private boolean havingablast$breaks(ServerLevel level, BlockPos pos, boolean drop, Entity by) {
        // broken reads the block state at pos and keeps nothing for air, so it must run before
        // destroyBlock clears the cell.
        Repair.broken(level, pos, by);
        // The original arguments and result pass through unchanged, so drops and the returned flag
        // stay as the game's.
        return level.destroyBlock(pos, drop, by);
    }
}
