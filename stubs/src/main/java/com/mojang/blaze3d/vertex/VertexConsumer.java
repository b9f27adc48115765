package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Stand-in for the game's vertex sink: each vertex starts with addVertex; the other parts are taken and dropped. */
public interface VertexConsumer {
    VertexConsumer addVertex(Matrix4f pose, float x, float y, float z);

    default VertexConsumer setColor(int argb) {
        return this;
    }

    default VertexConsumer setUv(float u, float v) {
        return this;
    }

    default VertexConsumer setOverlay(int overlay) {
        return this;
    }

    default VertexConsumer setLight(int light) {
        return this;
    }

    default VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }

    /** The four corners of a model quad under the pose, tinted and lit. */
    default void putBulkData(PoseStack.Pose pose, BakedQuad quad, float r, float g, float b, float a, int light, int overlay) {
        Direction d = quad.direction();
        // The face lies on the cube's side toward d; its corners step over the two other axes.
        Vector3f n = new Vector3f(d.getStepX(), d.getStepY(), d.getStepZ());
        Vector3f u = new Vector3f(n.y, n.z, n.x).absolute(), v = new Vector3f(n).cross(u).absolute();
        Vector3f base = new Vector3f(n).max(new Vector3f());
        int color = Math.round(a * 255) << 24 | Math.round(r * 255) << 16 | Math.round(g * 255) << 8 | Math.round(b * 255);
        for (int i = 0; i < 4; i++) {
            Vector3f p = new Vector3f(base).fma(i == 1 || i == 2 ? 1 : 0, u).fma(i >= 2 ? 1 : 0, v);
            addVertex(pose.pose(), p.x, p.y, p.z).setColor(color).setUv(i == 1 || i == 2 ? 1 : 0, i >= 2 ? 1 : 0)
                .setOverlay(overlay).setLight(light).setNormal(n.x, n.y, n.z);
        }
    }
}
