package io.github.evmefen.havingablast.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.evmefen.havingablast.HavingABlast;

import java.io.InputStream;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Ground shadows: queued with add() during the frame and drawn together
 * by submit() with the blob texture (fx/blob.png), which is loaded on
 * first use.
 */
final class Shadows {

    private Shadows() {}

    static final Identifier TEX = Identifier.fromNamespaceAndPath(
        "havingablast", "fx/blob");

    /** set when the texture failed to load; it is not tried again. */
    static boolean failed;
    /**
     * How many blocks below the start ground() searches, counting the start block.
     */
    static final int MAX_DROP = 12;
    static RenderType type;

    /** growable records (x, y, z, radius, alpha) × {@link #count} */
    static double[] quads = new double[5 * 256];
    static int count;

    /**
     * Reused by every ground() call instead of creating a new position each time.
     */
    static final BlockPos.MutableBlockPos cursor =
            new BlockPos.MutableBlockPos();

    static void begin() {
        count = 0;
    }

    /** The y where a shadow should fall: the top of the first collision
     *  shape at or below (x, y, z), searched up to {@link #MAX_DROP}
     *  blocks down; NaN if none. */
    static double ground(ClientLevel level, double x, double y, double z) {
        // floor, not a cast, so negative coordinates land in the right block, e.g. −0.5 → −1.
        int bx = (int) Math.floor(x);
        int bz = (int) Math.floor(z);
        int by = (int) Math.floor(y);
        int min = level.getMinY();

        for (int depth = 0; depth <= MAX_DROP; depth++) {
            int yy = by - depth;
            if (yy < min) break;
            cursor.set(bx, yy, bz);
            BlockState st = level.getBlockState(cursor);
            // Air and blocks without collision, such as grass, never take a shadow.
            if (st.isAir()) continue;
            VoxelShape shape = st.getCollisionShape(level, cursor);
            if (shape.isEmpty()) continue;

            double top = yy + shape.max(Direction.Axis.Y);
            // A top above the point (beyond a 0.01 tolerance) is passed over and the search goes
            // on downward. At y = 64.3, a shape in block 64 reaching 64.5 is skipped.
            if (top <= y + 0.01) return top;
        }
        return Double.NaN;
    }

    /** Queue one shadow at ground height gy; alpha in [0,1]. */
    static void add(double x, double gy, double z, float radius, float alpha) {
        if (alpha <= 0.02f || radius <= 0.01f) return;

        // Doubles the array when one more record would not fit, e.g. the 257th shadow grows 1280
        // values to 2560.
        if ((count + 1) * 5 > quads.length)
            quads = Arrays.copyOf(quads, quads.length * 2);
        int o = count++ * 5;
        quads[o] = x;
        quads[o + 1] = gy;
        quads[o + 2] = z;
        quads[o + 3] = radius;
        quads[o + 4] = alpha;
    }

    /** Submit the queued shadows relative to the camera at (cx, cy, cz)
     *  and clear the queue. */
    static void submit(PoseStack ps, double cx, double cy, double cz,
                       SubmitNodeCollector c) {
        if (count == 0) return;
        if (type == null && !failed) load();
        // Without a texture the queue is dropped, so it never grows from frame to frame.
        if (type == null) { count = 0; return; }

        // Kept in locals so the lambda still sees this frame's records if it runs after count is
        // reset below.
        int total = count;
        double[] data = quads;
        Compat.geometry(c, ps, type, (pose, vc) -> {
            Matrix4f m = pose.pose();
            Vector3f nrm = pose.transformNormal(0, 1, 0, new Vector3f());
            for (int i = 0; i < total; i++) {
                int o = i * 5;
                // Positions are made camera-relative in double before narrowing to float.
                float x = (float) (data[o] - cx);
                // The lift of 0.012 keeps the quad from z-fighting with the block top.
                float y = (float) (data[o + 1] - cy) + 0.012f;
                float z = (float) (data[o + 2] - cz);
                float r = (float) data[o + 3];
                // Alpha 0.5 becomes 127 in the top byte. The RGB stays white and the texture gives
                // the shape.
                int color = ((int) (data[o + 4] * 255) & 0xFF) << 24 | 0x00FFFFFF;

                // A horizontal square 2r on a side, with the whole texture mapped once.
                vertex(vc, m, nrm, x - r, y, z - r, 0, 0, color);
                vertex(vc, m, nrm, x - r, y, z + r, 0, 1, color);
                vertex(vc, m, nrm, x + r, y, z + r, 1, 1, color);
                vertex(vc, m, nrm, x + r, y, z - r, 1, 0, color);
            }
        });

        // Cleared here, so the next frame starts empty even if begin() is not called.
        count = 0;
    }

    static void load() {
        try (InputStream in = Shadows.class.getResourceAsStream(
                "/assets/havingablast/textures/fx/blob.png")) {
            // A missing resource takes the same path as a read error below.
            if (in == null) throw new IllegalStateException("missing blob.png");
            NativeImage img = NativeImage.read(in);
            Minecraft.getInstance().getTextureManager().register(
                TEX, new DynamicTexture(() -> "havingablast fx", img));
            type = RenderTypes.entityShadow(TEX);
        } catch (Exception e) {
            // After one failure every later submit() simply drops its shadows.
            failed = true;
            HavingABlast.LOG.error("Having a Blast: cannot load the shadow texture", e);
        }
    }

    private static void vertex(VertexConsumer vc,
                               Matrix4f m, Vector3f nrm,
                               float x, float y, float z, float u, float v, int color) {
        vc.addVertex(m, x, y, z).setColor(color).setUv(u, v)
          .setOverlay(OverlayTexture.NO_OVERLAY)
          .setLight(Boom.FULL)
          .setNormal(nrm.x, nrm.y, nrm.z);
    }

    /** whether the entity shadows option is on. */
    static boolean enabled() {
        return Minecraft.getInstance().options.entityShadows().get();
    }
}
