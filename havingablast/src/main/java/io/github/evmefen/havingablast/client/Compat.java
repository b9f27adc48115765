package io.github.evmefen.havingablast.client;

import java.util.List;
import java.util.function.Consumer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Client-side calls whose signatures differ between game versions, kept in one place.
 */
public final class Compat {

    private Compat() {}

    /** Reads the render target and hands the image to {@code then}. */
    public static void screenshot(RenderTarget target, Consumer<NativeImage> then) {
        // then runs before this method returns.
        then.accept(Screenshot.takeScreenshot(target));
    }

    /** Packed world light at {@code pos}. */
    static int worldLight(ClientLevel level, BlockPos pos) {
        return LevelRenderer.getLightColor(level, pos);
    }

    /** Replaces the block light of a packed light value, keeping its sky light. */
    static int withBlock(int baked, int block) {
        // pack takes block light first and sky light second.
        return LightCoordsUtil.pack(block, LightCoordsUtil.sky(baked));
    }

    /** Renders {@code geo} under the current pose into the buffer for {@code type}. */
    static void geometry(SubmitNodeCollector buffers, PoseStack ps, RenderType type, Geo geo) {
        geo.render(ps.last(), buffers.getBuffer(type));
    }

    /** Every quad of one block state's model, culled faces and unculled, with a fixed seed. */
    static void quads(BlockState state, List<BakedQuad> out) {
        BakedModel model = Minecraft.getInstance().getBlockRenderer().getBlockModel(state);
        // The same seed every call makes models with random variants yield the same quads each
        // time.
        RandomSource random = RandomSource.create(42L);
        // Appends to out without clearing it: six faces first, then the null-direction quads.
        for (Direction dir : Direction.values()) out.addAll(model.getQuads(state, dir, random));
        out.addAll(model.getQuads(state, null, random));
    }

    interface Geo {
        void render(PoseStack.Pose pose, VertexConsumer vc);
    }
}
