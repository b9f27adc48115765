package io.github.evmefen.havingablast.client;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The crater rim: the blocks beside the carved hole that are still in place, each given a short wobble.
 * There are at most {@value #MAX} of them, the nearest to the centre, each delayed by its distance from
 * the centre.
 */
final class Rim {
    /** How many rim blocks animate per blast at most. */
    static final int MAX = 48;
    /** How long a rim block wobbles after its delay. */
    static final float LIFE = 9f;

    private Rim() {}

    /**
     * Picks the rim for a hole: the uncarved solid blocks beside the carved {@link Blast#debris} whose top
     * is exposed, nearest the centre first, capped at {@link #MAX}.
     */
    static void collect(ClientLevel level, Blast blast) {
        // The carved set is built in full first, so a neighbour is excluded even when its own
        // debris entry comes later in the list.
        var carved = new LongOpenHashSet();
        for (Debris debris : blast.debris) {
            carved.add(debris.origin.asLong());
        }
        var seen = new LongOpenHashSet();
        List<long[]> found = new ArrayList<>();
        var mp = new BlockPos.MutableBlockPos();
        for (Debris debris : blast.debris) {
            for (Direction dir : Direction.values()) {
                mp.setWithOffset(debris.origin, dir);
                long key = mp.asLong();
                // A block beside several carved blocks is taken only once.
                if (carved.contains(key) || !seen.add(key)) {
                    continue;
                }
                BlockState state = level.getBlockState(mp);
                if (state.isAir() || !state.isSolidRender() || !state.getFluidState().isEmpty()) {
                    continue;
                }
                // Only blocks with an exposed top count: nothing solid above, or the block above was carved.
                BlockPos above = mp.above();
                if (level.getBlockState(above).isSolidRender() && !carved.contains(above.asLong())) {
                    continue;
                }
                double dist = blast.center.distanceTo(Vec3.atCenterOf(mp));
                // The distance travels as raw bits beside the key, so each candidate stays one
                // long pair until sorting. Sorting then decodes it back to a double.
                found.add(new long[] {key, Double.doubleToRawLongBits(dist)});
            }
        }
        found.sort((first, second) -> Double.compare(
                Double.longBitsToDouble(first[1]), Double.longBitsToDouble(second[1])));
        // A hole with no qualifying neighbours yields zero-length arrays, not null, so draw simply
        // loops over nothing.
        int n = Math.min(MAX, found.size());
        blast.rim = new long[n];
        blast.rimState = new BlockState[n];
        blast.rimDelay = new float[n];
        for (int i = 0; i < n; i++) {
            blast.rim[i] = found.get(i)[0];
            // The state is captured now so draw can tell whether the block has changed since.
            blast.rimState[i] = level.getBlockState(BlockPos.of(blast.rim[i]));
            // The delay ranges from 2 to 5. At half the reach it is 2 + 0.5 * 3 = 3.5. At or
            // beyond the reach it is capped at 5.
            double dist = Double.longBitsToDouble(found.get(i)[1]);
            // A small base plus a share that grows with the distance from the centre.
            blast.rimDelay[i] = 2f + (float) Math.min(1, dist / blast.reach) * 3f;
        }
    }

    /**
     * A rim block's decaying wobble: it stretches upward while the swing is positive and outward while it
     * is negative. Scales about the centre of the block's bottom face.
     */
    static void wobble(float age, double x, double y, double z, PoseStack stack) {
        // The decay constant is LIFE / 3.75 = 2.4. By age 9, fade is exp(-3.75) ≈ 0.024, so the
        // wobble has almost died when drawing stops.
        float fade = (float) Math.exp(-age / (LIFE / 3.75f));
        float wob = (float) Math.sin(age * 1.9f) * fade;
        // The scale never drops below 1.004, so the drawn copy always encloses the real block
        // still standing underneath.
        float sy = 1.004f + 0.10f * Math.max(0, wob) + 0.04f * fade;
        float sxz = 1.004f + 0.06f * Math.max(0, -wob) + 0.03f * fade;
        // Translate first, scale second and offset last, so scaling pivots on the bottom-face
        // centre rather than a corner.
        stack.translate(x, y, z);
        stack.scale(sxz, sy, sxz);
        stack.translate(-0.5f, -0.002f, -0.5f);
    }

    /** The rim's draw pass: each block wobbles for {@link #LIFE} after its delay. */
    static void draw(Blast blast, float t, Vec3 cam, PoseStack stack, SubmitNodeCollector consumers,
            ClientLevel level) {
        if (blast.rim == null) {
            return;
        }
        var mp = new BlockPos.MutableBlockPos();
        for (int i = 0; i < blast.rim.length; i++) {
            // u is the age since this block's own delay. Outside 0 to LIFE, the block is not
            // drawn.
            float u = t - blast.rimDelay[i];
            if (u < 0 || u > LIFE) {
                continue;
            }
            mp.set(
                    BlockPos.getX(blast.rim[i]),
                    BlockPos.getY(blast.rim[i]),
                    BlockPos.getZ(blast.rim[i]));
            // Skip a block that has changed since the rim was picked.
            if (level.getBlockState(mp) != blast.rimState[i]) {
                continue;
            }
            // Light is sampled in the block above, which collect required to be non-solid or
            // carved.
            int light = DebrisRenderer.lightAt(level,
                    mp.getX() + 0.5, mp.getY() + 1.5, mp.getZ() + 0.5);
            // Each block gets its own push and pop, so one wobble never compounds into the next.
            stack.pushPose();
            wobble(u, mp.getX() + 0.5 - cam.x,
                    mp.getY() - cam.y,
                    mp.getZ() + 0.5 - cam.z, stack);
            DebrisRenderer.submitModel(Blasts.model(blast.rimState[i], level, mp),
                    stack, consumers, light, OverlayTexture.NO_OVERLAY);
            stack.popPose();
        }
    }
}
