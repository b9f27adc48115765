package io.github.evmefen.havingablast.mixin;

import io.github.evmefen.havingablast.client.Anticipation;

import net.minecraft.client.renderer.entity.TntMinecartRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/** The white flash of a TNT block takes the strength Anticipation recorded for it. */
@Mixin(TntMinecartRenderer.class)
abstract class TntMinecartRendererMixin {
    @ModifyArg(method = "submitWhiteSolidBlock", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/texture/OverlayTexture;u(F)I"))
    private static float havingablast$whiteness(float white) {
        return Anticipation.whiteness(white);
    }
}
