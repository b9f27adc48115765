package io.github.evmefen.havingablast.client;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.evmefen.havingablast.Config;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;

import org.joml.Quaternionf;

/** Where and how the pieces are drawn. */
final class DebrisRenderer {
    /** Ticks a pop takes, from popT until the piece is gone. */
    static final float POP = 3;

    private static final RenderType BLOCKS = RenderTypes.entitySolid(
        Identifier.fromNamespaceAndPath("minecraft", "textures/atlas/blocks.png"));

    /** The centre of the piece last given to shape(). */
    static final double[] P = new double[3];
    /** Its edge in blocks now. */
    static float scale;
    /** Its turn now. */
    private static final Quaternionf TURN = new Quaternionf();
    /** Nanoseconds spent building geometry, summed over the frames. */
    static long spentNanos;

    private DebrisRenderer() {}

    /**
     * Works out a piece at blast time t into P, scale and its turn: 0 while it sits home or flies,
     * 1 while it pops (a swell, or with pops off a shrink), 2 once it is gone and is not drawn.
     */
    static int shape(Debris d, float t) {
        float age = t - d.launch, pop = t - d.popT;
        if (pop >= POP) return 2;
        d.position(age, P);
        // A whole block until launch, shrinking to the piece's size over the first 3 ticks.
        scale = 1 + (d.size - 1) * Boom.smooth(age / 3);
        TURN.rotationY(d.yaw).rotateX(d.tumble * Math.max(0, Math.min(age, d.restT)));
        if (pop < 0) return 0;
        float u = pop / POP;
        scale *= Config.get().pops ? 1 + 0.4f * (float) Math.sin(u * Math.PI) : 1 - u;
        return 1;
    }

    /** The pose of the piece last given to shape(), relative to the camera at (cx, cy, cz), for a unit cube. */
    static void transform(Debris d, double cx, double cy, double cz, PoseStack ps) {
        ps.translate(P[0] - cx, P[1] - cy, P[2] - cz);
        ps.rotateAround(TURN, 0, 0, 0);
        ps.scale(scale, scale, scale);
        ps.translate(-0.5f, -0.5f, -0.5f);
    }

    /** The packed light at a spot; full light where there is no level. */
    static int lightAt(ClientLevel level, double x, double y, double z) {
        return level == null ? LightCoordsUtil.pack(15, 15) : Compat.worldLight(level, BlockPos.containing(x, y, z));
    }

    /** A block model's quads under the pose. */
    static void submitModel(List<BakedQuad> model, PoseStack ps, SubmitNodeCollector c, int light, int overlay) {
        Compat.geometry(c, ps, BLOCKS, (pose, vc) -> {
            for (BakedQuad q : model) vc.putBulkData(pose, q, 1, 1, 1, 1, light, overlay);
        });
    }
}
