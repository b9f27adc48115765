package io.github.evmefen.havingablast.mixin;

import io.github.evmefen.havingablast.client.BlastClient;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ServerExplosion;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** An explosion hands its centre, radius and the blocks it is about to remove to the client. */
@Mixin(ServerExplosion.class)
abstract class ServerExplosionMixin {
    @Inject(method = "interactWithBlocks", at = @At("HEAD"))
    private void havingablast$blown(List<BlockPos> blocks, CallbackInfo ci) {
        ServerExplosion e = (ServerExplosion) (Object) this;
        BlastClient.explosion(e.level(), e.center(), e.radius(), blocks);
    }
}
