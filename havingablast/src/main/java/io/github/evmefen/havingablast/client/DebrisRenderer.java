package io.github.evmefen.havingablast.client;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.evmefen.havingablast.Config;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Where and how the pieces are drawn, and the world's pass that draws the blasts. */
public final class DebrisRenderer {
    /** Ticks a pop takes, from popT until the piece is gone. */
    static final float POP = 3;

    static final RenderType BLOCKS = RenderTypes.entitySolid(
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
        return level == null ? Boom.FULL : Compat.worldLight(level, BlockPos.containing(x, y, z));
    }

    /** A block model's quads under the pose. */
    static void submitModel(List<BakedQuad> model, PoseStack ps, SubmitNodeCollector c, int light, int overlay) {
        Compat.geometry(c, ps, BLOCKS, (pose, vc) -> {
            for (BakedQuad q : model) vc.putBulkData(pose, q, 1, 1, 1, 1, light, overlay);
        });
    }

    /**
     * The level render pass, seen from the camera: each blast's pieces, rim, boom and style cloud,
     * the repaired blocks flying home with their poofs, the sparks of the TNT posed this frame, and
     * the pieces' shadows while the game draws entity shadows. A blast's or a flight's clock starts
     * at the first pass that sees it; it is dropped once its last effect is over, or when the level
     * changes.
     */
    public static void world(Camera camera, float partialTick, PoseStack ps, SubmitNodeCollector c) {
        ClientLevel level = Minecraft.getInstance().level;
        float now = Blasts.now(level, partialTick);
        Vec3 cam = camera.position();
        Quaternionf rot = camera.rotation();
        double[][] sparks = Anticipation.drain();
        boolean shadows = Shadows.enabled();
        for (Blast b : Blasts.blasts) if (Float.isNaN(b.t0)) b.t0 = now;
        Blasts.blasts.removeIf(b -> now - b.t0 >= end(b));
        for (Blast b : Blasts.blasts) {
            float t = now - b.t0;
            for (Debris d : b.debris) {
                if (shape(d, t) == 2) {
                    burst(level, d);
                    continue;
                }
                ps.pushPose();
                transform(d, cam.x, cam.y, cam.z, ps);
                submitModel(Blasts.model(d.state, level, d.origin), ps, c, lightAt(level, P[0], P[1], P[2]), OverlayTexture.NO_OVERLAY);
                ps.popPose();
                if (!shadows || t <= d.launch) continue;
                double bottom = P[1] - scale / 2, under = Shadows.ground(level, P[0], bottom, P[2]);
                // As in the preview, the shadow shrinks and fades as the piece rises.
                float h = (float) (bottom - under);
                if (!Double.isNaN(under))
                    Shadows.add(P[0], under, P[2], scale * 0.75f * (1 - 0.35f * Math.min(1, h / 6)), 0.65f * (1 - Math.min(1, h / 5)));
            }
            Rim.draw(b, t, cam, ps, c, level);
        }
        for (Rebuild.Flyer f : Rebuild.flying) if (Float.isNaN(f.start)) f.start = now;
        Rebuild.flying.removeIf(f -> now - f.start >= f.dur + Boom.PUFFS);
        for (Rebuild.Flyer f : Rebuild.flying) {
            if (now - f.start >= f.dur + Rebuild.SQUASH) continue;
            ps.pushPose();
            Rebuild.pose(f, now - f.start, cam.x, cam.y, cam.z, ps);
            submitModel(Blasts.model(f.state, level, null), ps, c, lightAt(level, f.tx, f.ty + 0.5, f.tz), OverlayTexture.NO_OVERLAY);
            ps.popPose();
        }
        boolean boom = !Styles.vanilla() && Styles.sheet() == null;
        RenderType sheet = Sprites.type();
        if (sheet != null) Compat.geometry(c, ps, sheet, (pose, vc) -> {
            var w = new Boom.Writer(vc, pose.pose(), pose.transformNormal(0, 1, 0, new Vector3f()), rot, cam.x, cam.y, cam.z);
            for (Blast b : Blasts.blasts) {
                if (boom) Boom.draw(w, b, b.fx, now - b.t0, level, false);
                Boom.aftermath(w, b, now - b.t0, level);
            }
            for (Rebuild.Flyer f : Rebuild.flying) Boom.poof(w, f.tx, f.ty + 0.15, f.tz, 1.1f, now - f.start - f.dur, level);
            for (double[] row : sparks) Boom.fuse(w, row);
        });
        Styles.submit(now, rot, cam.x, cam.y, cam.z, ps, c, level);
        Shadows.submit(ps, cam.x, cam.y, cam.z, c);
    }

    /** A piece's pop ending in its poof, once: with pops on, its sound and its block's crumbs where it lay. */
    private static void burst(ClientLevel level, Debris d) {
        if (d.burst) return;
        d.burst = true;
        if (!Config.get().pops) return;
        double[] at = new double[3];
        d.position(d.popT - d.launch, at);
        level.playLocalSound(at[0], at[1], at[2], SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.4f, 1.2f, false);
        level.addDestroyBlockEffect(BlockPos.containing(at[0], at[1], at[2]), d.state);
    }

    /**
     * Ticks from the blast until its last effect is over: the style's cloud or the classic boom's
     * smoke, each piece's pop and poof, and the rim's wobble.
     */
    private static float end(Blast b) {
        Styles.Sheet s = Styles.sheet();
        float end = s != null ? s.total : Styles.vanilla() ? 0 : Boom.LINGERS;
        // The rim is nearest first: its last block wobbles last.
        if (b.rimDelay.length > 0) end = Math.max(end, b.rimDelay[b.rimDelay.length - 1] + Rim.LIFE);
        return Math.max(end, b.lastPop + POP + Boom.PUFFS);
    }
}
