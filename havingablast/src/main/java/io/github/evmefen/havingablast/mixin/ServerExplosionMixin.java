package io.github.evmefen.havingablast.mixin;

import io.github.evmefen.havingablast.client.BlastClient;
import io.github.evmefen.havingablast.repair.Repair;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.ServerExplosion;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * An explosion hands the blocks it is about to remove, with its source, to the repair, and its
 * centre, radius and blocks to the client.
 */
@Mixin(ServerExplosion.class)
abstract class ServerExplosionMixin {
    @Shadow
    @Final
    private ExplosionDamageCalculator damageCalculator;

    @Inject(method = "interactWithBlocks", at = @At("HEAD"))
    private void havingablast$blown(List<BlockPos> blocks, CallbackInfo ci) {
        ServerExplosion e = (ServerExplosion) (Object) this;
        BlastClient.explosion(e.level(), e.center(), e.radius(), blocks, Repair.explosion(e, damageCalculator, blocks));
    }
}
