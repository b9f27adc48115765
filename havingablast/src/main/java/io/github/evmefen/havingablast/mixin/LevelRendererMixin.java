/*
 * Adds the mod's blast rendering to every frame by running the debris world pass right after the
 * level renderer submits its entities.
 */
package io.github.evmefen.havingablast.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.evmefen.havingablast.client.DebrisRenderer;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Once the level's entities are submitted for a frame, the mod's world pass submits the blasts. */
@Mixin(LevelRenderer.class)
abstract class LevelRendererMixin {
    /**
     * TAIL runs the pass after all of submitEntities' own work, so the blasts go into the same
     * collector after the entities.
     */
    @Inject(method = "submitEntities", at = @At("TAIL"))
    private void havingablast$world(PoseStack ps, Camera camera, float partialTick, SubmitNodeCollector c, CallbackInfo ci) {
        // The camera, partial tick, pose stack and collector are passed on unchanged, so the
        // debris pass shares the frame's camera and interpolation.
        DebrisRenderer.world(camera, partialTick, ps, c);
    }
}
