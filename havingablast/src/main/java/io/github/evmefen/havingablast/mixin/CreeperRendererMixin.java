/*
 * Replaces the creeper renderer's scale step with Anticipation's pose whenever the mod's visuals
 * are on, and leaves the game's own scaling alone when they are off.
 */
package io.github.evmefen.havingablast.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.evmefen.havingablast.client.Anticipation;
import io.github.evmefen.havingablast.client.BlastClient;

import net.minecraft.client.renderer.entity.CreeperRenderer;
import net.minecraft.client.renderer.entity.state.CreeperRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** With visuals on, a swelling creeper takes Anticipation's pose in place of the game's scale. */
@Mixin(CreeperRenderer.class)
abstract class CreeperRendererMixin {
    @Inject(method = "scale(Lnet/minecraft/client/renderer/entity/state/CreeperRenderState;"
            + "Lcom/mojang/blaze3d/vertex/PoseStack;)V", at = @At("HEAD"), cancellable = true)
    private void havingablast$creeper(CreeperRenderState state, PoseStack ps, CallbackInfo ci) {
        // With visuals off the hook returns before cancelling, so the game's swell scaling runs as
        // usual.
        if (!BlastClient.visuals()) return;
        // Anticipation gets the swelling amount and age from the render state and transforms the
        // same pose stack the game would have scaled.
        Anticipation.creeper(state.swelling, state.ageInTicks, ps);
        // Cancelling at HEAD skips the game's scale body; without it the game's swell would be
        // applied on top of Anticipation's pose.
        ci.cancel();
    }
}
