/*
 * Routes the TNT renderer through Anticipation in two phases. When the game extracts a render
 * state from a primed TNT, Anticipation captures a snapshot for that state; when the game later
 * submits the state, the begin hook at HEAD hands Anticipation the state being drawn before the
 * pose, scale, light and flash hooks further into submit consult it. A TNT Anticipation reports
 * hidden is cancelled at HEAD, so none of the later hooks run for it that frame.
 */
package io.github.evmefen.havingablast.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.evmefen.havingablast.client.Anticipation;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.TntRenderer;
import net.minecraft.client.renderer.entity.state.TntRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.world.entity.item.PrimedTnt;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The TNT renderer takes Anticipation's snapshot when it extracts the render state; when it draws,
 * it selects the snapshot, hides the TNT still inside its block, poses it in place of the game's
 * swell, and flashes and lights it as Anticipation says.
 */
@Mixin(TntRenderer.class)
abstract class TntRendererMixin {
    /**
     * The full descriptor pins every injection below to this one submit overload.
     */
    private static final String SUBMIT = "submit(Lnet/minecraft/client/renderer/entity/state/TntRenderState;"
            + "Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;"
            + "Lnet/minecraft/client/renderer/state/CameraRenderState;)V";
    /**
     * The call submit makes to draw the block; in its argument list index 3 is the light int and
     * index 4 the flash boolean, which the two ModifyArg hooks replace.
     */
    private static final String BLOCK = "Lnet/minecraft/client/renderer/entity/TntMinecartRenderer;submitWhiteSolidBlock("
            + "Lnet/minecraft/world/level/block/state/BlockState;Lcom/mojang/blaze3d/vertex/PoseStack;"
            + "Lnet/minecraft/client/renderer/SubmitNodeCollector;IZI)V";

    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/item/PrimedTnt;"
            + "Lnet/minecraft/client/renderer/entity/state/TntRenderState;F)V", at = @At("TAIL"))
    private void havingablast$capture(PrimedTnt tnt, TntRenderState state, float partial, CallbackInfo ci) {
        // The age is tick count plus the partial tick, the fractional age for this frame: tick 40
        // with partial 0.25 gives 40.25.
        Anticipation.capture(state, tnt, partial, tnt.tickCount + partial);
    }

    @Inject(method = SUBMIT, at = @At("HEAD"), cancellable = true)
    private void havingablast$begin(TntRenderState state, PoseStack ps, SubmitNodeCollector c, CameraRenderState camera,
            CallbackInfo ci) {
        Anticipation.begin(state);
        // Cancelling at HEAD skips the whole submit, so nothing of this TNT is drawn this frame.
        if (Anticipation.hidden()) ci.cancel();
    }

    /**
     * ordinal 0 picks the first translate call and shift AFTER places the hook right after it, so
     * Anticipation's transform builds on the already translated pose.
     */
    @Inject(method = SUBMIT, at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/PoseStack;translate(FFF)V",
            ordinal = 0, shift = At.Shift.AFTER))
    private void havingablast$pose(TntRenderState state, PoseStack ps, SubmitNodeCollector c, CameraRenderState camera,
            CallbackInfo ci) {
        Anticipation.tnt(ps);
    }

    @Redirect(method = SUBMIT, at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/PoseStack;scale(FFF)V"))
    private void havingablast$swell(PoseStack ps, float x, float y, float z) {
        // Without an ordinal the redirect covers every scale(FFF) call in submit; when
        // Anticipation has posed the TNT they are all dropped, otherwise each goes through with
        // its own arguments.
        if (!Anticipation.posed()) ps.scale(x, y, z);
    }

    @ModifyArg(method = SUBMIT, at = @At(value = "INVOKE", target = BLOCK), index = 3)
    private int havingablast$light(int light) {
        // Anticipation gets the game's light value and returns the one to draw with.
        return Anticipation.light(light);
    }

    @ModifyArg(method = SUBMIT, at = @At(value = "INVOKE", target = BLOCK), index = 4)
    private boolean havingablast$flash(boolean white) {
        // Anticipation gets the game's white-flash flag and returns whether to flash.
        return Anticipation.flash(white);
    }
}
