package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderType;

import org.joml.Matrix4f;

/** Stand-in for the game's collector of what a frame draws: it counts the vertices submitted per render type. */
public class SubmitNodeCollector {
    private final Map<RenderType, Integer> vertices = new HashMap<>();

    public VertexConsumer getBuffer(RenderType type) {
        return new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
                vertices.merge(type, 1, Integer::sum);
                return this;
            }
        };
    }

    /** Vertices submitted so far for the render type. */
    public int vertices(RenderType type) {
        return vertices.getOrDefault(type, 0);
    }
}
