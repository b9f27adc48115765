/*
 * Builds small block and mob models (TNT, creeper, bed, respawn anchor, end crystal and
 * projectiles) and draws them through a PvStage's cube, face, sprite and shadow calls. Most models
 * place a PoseStack at the world point, scale it by grow, apply their animation, then emit
 * geometry. box and flat take one depth from the transformed centre and pass it to every face they
 * draw. With BlastClient.visuals() on, tnt and creeper hand their animation to Anticipation, and
 * tnt sets Anticipation.cur only around its Anticipation.tnt call. With it off, both use their own
 * swell and flash formulas.
 */
package io.github.evmefen.havingablast.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Small mob and block models drawn onto a {@link PvStage}. */
final class PvModels {
    private PvModels() {
    }

    private static final PvStage.Look TNT = new PvStage.Look(
            PvStage.block("tnt_top"), PvStage.block("tnt_side"), PvStage.block("tnt_bottom"));
    private static final PvStage.Look ANCHOR = new PvStage.Look(
            PvStage.block("respawn_anchor_top_off"), PvStage.block("respawn_anchor_side4"),
            PvStage.block("respawn_anchor_bottom"));

    static void tnt(PvStage s, double x, double y, double z, float t, float grow) {
        // The pivot sits at the cube centre, so grow and swell scale about the middle before the
        // translate back to the corner.
        PoseStack ps = PvStage.at(x, y + 0.5, z);
        ps.scale(grow, grow, grow);
        float white;
        Anticipation.Lit lit = null;
        // The animated path needs grow to reach 1, so a cube that is still growing in uses the
        // plain swell instead.
        if (BlastClient.visuals() && grow >= 1f) {
            lit = new Anticipation.Lit();
            lit.x = x;
            lit.y = y;
            lit.z = z;
            lit.fuse = t;
            // Ticks already burnt out of an 80-tick fuse.
            lit.age = lit.shown = Math.max(0f, 80f - t);
            lit.sinceLand = 100f; // settled: no settle dip, the rest size is full
            lit.seed = 3;
            lit.ground = true;
            Anticipation.cur = lit;
            Anticipation.tnt(ps);
            Anticipation.cur = null;
            // Glow is the Anticipation curve at elapsed ticks, scaled to at most 0.75 times the
            // curve value.
            white = 0.75f * Anticipation.curve(80f - t, Anticipation.GLOW_T, Anticipation.GLOW);
        } else {
            // prog rises from 0 at t=10 to 1 at t=0. At t=5, prog is 0.5 and swell is 1 +
            // 0.0625*0.3 = 1.01875.
            float prog = Math.max(0f, Math.min(1f, 1f - t / 10f));
            float swell = 1f + prog * prog * prog * prog * 0.3f;
            ps.scale(swell, swell, swell);
            // For example, t=12 gives 12/5 = 2.4, which truncates to 2, which is even, so the cube
            // is white. A cube still growing never flashes.
            white = grow >= 1f && (int) (t / 5f) % 2 == 0 ? 0.75f : 0f; // flashes white every 5 ticks
        }
        // The translate comes after scaling, so the corner-origin unit cube stays centred on the
        // pivot.
        ps.translate(-0.5f, -0.5f, -0.5f);
        s.cube(ps.last().pose(), TNT, white);
        s.shadow((float) x + 0.12f, 0f, (float) z + 0.12f, 0.8f * grow, 0.55f);
        // Spark at the fuse tip, when the animated cube reported one.
        if (lit != null && lit.tip) Boom.fuse(s.sprites.sheet(), new double[]{
                lit.tx, lit.ty, lit.tz, 0, 0, 0,
                lit.age, t, lit.seed});
    }

    /** Creeper mesh: four 4x6x4 legs, an 8x12x4 body and an 8x8x8 head. */
    static void creeper(PvStage s, double x, double y, double z, float swelling, float age, float grow) {
        PoseStack ps = PvStage.at(x, y, z);
        // Fixed yaw.
        ps.rotateAround(new Quaternionf().rotationY(0.5f), 0, 0, 0);
        ps.scale(grow, grow, grow);
        float white = 0f;
        if (BlastClient.visuals()) {
            // On this path Anticipation applies the swell to ps, and white stays 0.
            Anticipation.creeper(swelling, age, ps);
        } else {
            // sw is raised to the fourth power. At swelling 0.5, sw is 0.0625, so x and z scale by
            // 1.025 times the wobble. The flash is lit on odd tenths: at swelling 0.35, (int)3.5
            // is 3, so white is 0.7*0.5 = 0.35.
            float sw = swelling;
            float inflate = 1f + (float) Math.sin(sw * 100) * sw * 0.01f;
            sw = sw * sw;
            sw = sw * sw;
            ps.scale((1f + sw * 0.4f) * inflate, (1f + sw * 0.1f) / inflate, (1f + sw * 0.4f) * inflate);
            // Creepers flash white while swelling.
            if ((int) (swelling * 10f) % 2 != 0) white = 0.7f * Math.max(0.5f, Math.min(1f, swelling));
        }
        Identifier tex = PvStage.texture("entity/creeper/creeper");
        // Legs: four 4x6x4 bars at the corners.
        for (int i = 0; i < 4; i++) {
            // Bit 0 picks x from -4..0 or 0..4, and bit 1 picks z from -6..-2 or 2..6. All four
            // legs share UV (0,16).
            float lx = (i & 1) == 0 ? -4f : 0f;
            float lz = (i & 2) == 0 ? -6f : 2f;
            box(s, ps, tex, 64, 32, lx, 0, lz, lx + 4, 6, lz + 4, 0, 16, 4, 6, 4, white);
        }
        // The body stacks on the 6-pixel legs from y 6 to 18, and the head runs from 18 to 26.
        box(s, ps, tex, 64, 32, -4, 6, -2, 4, 18, 2, 16, 16, 8, 12, 4, white); // body
        box(s, ps, tex, 64, 32, -4, 18, -4, 4, 26, 4, 0, 0, 8, 8, 8, white); // head
        s.shadow((float) x + 0.1f, 0f, (float) z + 0.1f, 0.55f * grow, 0.6f);
    }

    /** Red bed: textured top and side faces of both halves, on four oak legs. */
    static void bed(PvStage s, double x, double y, double z, float grow) {
        // Only x is offset, so grow scales about the bed's middle in x but about z itself in z.
        PoseStack ps = PvStage.at(x + 0.5, y, z);
        ps.scale(grow, grow, grow);
        // Centred in x for scaling only, so the bed covers x+0.5-grow/2..x+0.5+grow/2 and z-grow..z+grow.
        ps.translate(-0.5, 0, 0);
        for (int part = 0; part < 2; part++) {
            float z0 = part - 1; // head spans [-1,0], foot [0,1]
            float top = 9f / 16f;
            float h = 6f / 16f;
            String name = part == 0 ? "red_bed_head" : "red_bed_foot";
            // Top face: the corner at height 9/16 spans one block in +x and one in +z.
            flat(s, ps, PvStage.block(name + "_up"), 16, 16, 0, 0, 16, 16,
                    0, top, z0, 1, 0, 0, 0, 0, 1);
            // The east side starts at x=1 on the half's far z edge, spans -z and drops h. Its
            // 6-pixel UV strip from v=7 matches h=6/16.
            flat(s, ps, PvStage.block(name + "_east"), 16, 16, 0, 7, 16, 6,
                    1, top, z0 + 1, 0, 0, -1, 0, -h, 0);
            // Only the foot half adds the south end face at z=1.
            if (part == 1) {
                flat(s, ps, PvStage.block(name + "_south"), 16, 16, 0, 7, 16, 6,
                        0, top, 1, 1, 0, 0, 0, -h, 0);
            }
        }
        // Four oak legs.
        PvStage.Look wood = PvStage.Look.all("oak_planks");
        for (int i = 0; i < 4; i++) {
            // Legs are placed in world coordinates from the left edge x+0.5-0.5*grow. The offset
            // 0.8125 plus the 0.1875 leg width (3 pixels) puts the far legs flush with the bed's
            // edge.
            PoseStack leg = PvStage.at(x + 0.5 - 0.5 * grow + ((i & 1) == 0 ? 0 : 0.8125f * grow),
                    y, z + ((i & 2) == 0 ? -grow : 0.8125f * grow));
            leg.scale(0.1875f * grow, 0.1875f * grow, 0.1875f * grow);
            s.cube(leg.last().pose(), wood, 0f);
        }
        s.shadow((float) x + 0.7f, 0f, (float) z + 0.3f, 1.2f * grow, 0.55f);
    }

    /** One textured face: a corner plus two spanning edges. */
    private static void flat(PvStage s, PoseStack ps, Identifier tex,
                             int tw, int th, int u, int v, int rw, int rh,
                             float ox, float oy, float oz, float ax, float ay, float az, float bx, float by, float bz) {
        // Depth is taken at the face centre, which is the corner plus half of each edge.
        Matrix4f m = ps.last().pose();
        float depth = PvStage.depth(m.transformPosition(
                ox + (ax + bx) / 2, oy + (ay + by) / 2, oz + (az + bz) / 2, new Vector3f()));
        s.face(m, tex, tw, th, u, v, rw, rh,
                ox, oy, oz, ax, ay, az, bx, by, bz, 0f, depth);
    }

    /** Uncharged respawn anchor as a full cube. */
    static void anchor(PvStage s, double x, double y, double z, float grow) {
        // The pivot is the block centre, so the anchor grows about (x+0.5, z+0.5).
        PoseStack ps = PvStage.at(x + 0.5, y, z + 0.5);
        ps.scale(grow, grow, grow);
        ps.translate(-0.5, 0, -0.5);
        s.cube(ps.last().pose(), ANCHOR, 0f);
        s.shadow((float) x + 0.62f, 0f, (float) z + 0.62f, 0.8f * grow, 0.55f);
    }

    /** End crystal: the base plate and three nested spinning, tilted cubes bobbing above it. */
    static void crystal(PvStage s, double x, double y, double z, float t, float grow) {
        Identifier tex = PvStage.texture("entity/end_crystal/end_crystal");
        PoseStack base = PvStage.at(x, y, z);
        // The base plate is 12x4x12 pixels at 0.9 times grow, with UV at (0,16).
        base.scale(grow * 0.9f, grow * 0.9f, grow * 0.9f);
        box(s, base, tex, 64, 32, -6, 0, -6, 6, 4, 6, 0, 16, 12, 4, 12, 0);
        // Spin runs at 3 degrees per tick in radians, so t=30 gives pi/2.
        float f = t * 3.0f * (float) Math.PI / 180f;
        // bob stays in [0,1], so the lift 0.15*(bob*bob+bob)/2 ranges over 0..0.15, putting the
        // cubes 1.05..1.2 blocks up times grow.
        float bob = (float) Math.sin(t * 0.2f) / 2f + 0.5f;
        // The tilt is pi/3 about the normalized (1,0,1) diagonal.
        Quaternionf tilt = new Quaternionf().rotationAxis(1.0471976f, new Vector3f(1f, 0f, 1f).normalize());
        PoseStack ps = PvStage.at(x, y + (1.05 + 0.15 * (bob * bob + bob) * 0.5) * grow, z);
        ps.scale(grow, grow, grow);
        // Each shell gets one more spin/tilt pair than the one inside it.
        PoseStack[] sh = new PoseStack[3];
        float[] sz = {0.6699219f, 0.875f, 1f};
        for (int i = 0; i < 3; i++) {
            // Each shell copies the shared pose matrix into a fresh stack, so the rotations don't
            // accumulate across shells.
            PoseStack q = PvStage.at(0, 0, 0);
            q.last().pose().set(ps.last().pose());
            // The loop runs 3-i times: shell 0 (size 0.67) gets three spin/tilt pairs, and shell 2
            // (size 1) gets one.
            for (int u = 2; u >= i; u--) {
                q.rotateAround(new Quaternionf().rotationY(f), 0, 0, 0);
                q.rotateAround(tilt, 0, 0, 0);
            }
            q.scale(sz[i], sz[i], sz[i]);
            sh[i] = q;
        }
        for (int i = 0; i < 3; i++) {
            // Each shell is a 13-pixel cube scaled by sz. Shell 0 reads UV from u=32 and the
            // others from u=0.
            box(s, sh[i], tex, 64, 32, -6.5f, -6.5f, -6.5f, 6.5f, 6.5f, 6.5f, i == 0 ? 32 : 0, 0, 8, 8, 8, 0f);
        }
        s.shadow((float) x + 0.1f, 0f, (float) z + 0.1f, 0.7f * grow, 0.5f);
    }

    /** A projectile: a wither skull cube, or a fire charge sprite. */
    static void shot(PvStage s, boolean skull, double x, double y, double z, float t) {
        if (skull) {
            // The skull ignores grow. It is a 14-pixel cube with a fixed yaw 0.55 and pitch 0.35,
            // using UV (0,35) on a 64x64 sheet.
            PoseStack ps = PvStage.at(x, y, z);
            ps.rotateAround(new Quaternionf().rotationY(0.55f).rotateX(0.35f), 0, 0, 0);
            box(s, ps, PvStage.texture("entity/wither/wither"), 64, 64,
                    -7, -7, -7, 7, 7, 7, 0, 35, 8, 8, 8, 0f);
        } else {
            s.sprite(PvStage.texture("item/fire_charge"), 16, 16, 0, 0, 16, 16,
                    (float) x, (float) y, (float) z, 1.5f, -1);
        }
    }

    /** Axis-aligned box given in model pixels (1/16 block) with the entity UV layout; the bottom face is skipped. */
    private static void box(PvStage s, PoseStack ps, Identifier tex, int tw, int th,
                    float x0, float y0, float z0, float x1, float y1, float z1, int u, int v, int w, int h, int d,
                    float white) {
        // k is 1/16 and turns model pixels into blocks.
        float k = 0.0625f;
        x0 *= k;
        y0 *= k;
        z0 *= k;
        x1 *= k;
        y1 *= k;
        z1 *= k;
        Matrix4f m = ps.last().pose();
        // One depth from the box centre is shared by all five faces.
        float depth = PvStage.depth(m.transformPosition(
                (x0 + x1) / 2, (y0 + y1) / 2, (z0 + z1) / 2, new Vector3f()));
        float dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
        // The entity layout puts the top at (u+d, v). The side row at v+d runs left at u, front at
        // u+d, right at u+d+w and back at u+2d+w. For the creeper head (0,0,8,8,8) that gives top
        // (8,0), front (8,8), right (16,8), left (0,8) and back (24,8).
        s.face(m, tex, tw, th, u + d, v, w, d, x0, y1, z0, dx, 0, 0, 0, 0, dz, white, depth);       // top
        s.face(m, tex, tw, th, u + d, v + d, w, h, x0, y1, z1, dx, 0, 0, 0, -dy, 0, white, depth);  // front
        s.face(m, tex, tw, th, u + d + w, v + d, d, h, x1, y1, z1, 0, 0, -dz, 0, -dy, 0, white, depth); // right
        s.face(m, tex, tw, th, u, v + d, d, h, x0, y1, z0, 0, 0, dz, 0, -dy, 0, white, depth);      // left
        s.face(m, tex, tw, th, u + d + w + d, v + d, w, h, x1, y1, z0, -dx, 0, 0, 0, -dy, 0, white, depth); // back
    }
}
