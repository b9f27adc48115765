/*
 * Builds small preview models (primed TNT, creeper, bed, respawn anchor, end crystal and a shot)
 * out of textured faces, cubes and sprites on a PvStage. Each model positions a pose stack with
 * PvStage.at, scales it by a grow factor, emits its parts and then adds a ground shadow. Cuboid
 * parts go through box, which converts 1/16-unit coordinates to block units and gives all five
 * faces one shared depth; single quads go through flat. When BlastClient.visuals() is on, TNT and
 * creeper hand their stack to Anticipation; otherwise they apply their own swell and flash.
 */
package io.github.evmefen.havingablast.client;

import net.minecraft.class_2960;
import net.minecraft.class_4587;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Hand-built models drawn in the preview stage, at the 1/16-block model scale, from the sprite or
 * block textures.
 */
final class PvModels {
    /**
     * Built once when the class loads and shared by every tnt call; the arguments are the top,
     * side and bottom textures in that order.
     */
    private static final PvStage.Look TNT = new PvStage.Look(PvStage.block("tnt_top"), PvStage.block("tnt_side"), PvStage.block("tnt_bottom"));
    private static final PvStage.Look ANCHOR = new PvStage.Look(PvStage.block("respawn_anchor_top_off"), PvStage.block("respawn_anchor_side4"), PvStage.block("respawn_anchor_bottom"));

    private PvModels() {}

    /** Primed TNT: a textured cube with a fuse-driven swell and white flash. */
    static void tnt(PvStage s, double x, double y, double z, float fuse, float grow) {
        class_4587 ps = PvStage.at(x, y + 0.5, z);
        ps.method_22905(grow, grow, grow);
        Anticipation.Lit lit = null;
        float white;
        // The Anticipation path needs grow to have reached full size, so a model that is still
        // growing in always takes the fallback.
        if (BlastClient.visuals() && grow >= 1.0F) {
            lit = new Anticipation.Lit();
            Anticipation.Lit h = lit;
            h.x = x;
            h.y = y;
            h.z = z;
            h.fuse = fuse;
            // Age counts up from an 80-tick fuse.
            h.age = h.shown = Math.max(0.0F, 80.0F - fuse);
            h.sinceLand = 100.0F;
            h.seed = 3;
            h.ground = true;
            // cur holds this state only for the duration of Anticipation.tnt and is cleared right
            // after; lit stays readable so the fuse tip can be checked below.
            Anticipation.cur = lit;
            Anticipation.tnt(ps);
            Anticipation.cur = null;
            white = 0.75F * Anticipation.curve(80.0F - fuse, Anticipation.GLOW_T, Anticipation.GLOW);
        } else {
            // Fallback: swell over the last ten ticks and blink every five.
            float g = Math.max(0.0F, Math.min(1.0F, 1.0F - fuse / 10.0F));
            float swell = 1.0F + g * g * g * g * 0.3F;
            ps.method_22905(swell, swell, swell);
            // Fuse 12 gives 12 / 5 = 2, which is even, so the flash is 0.75; fuse 7 gives 1, which
            // is odd, so there is no flash.
            white = grow >= 1.0F && ((int) (fuse / 5.0F)) % 2 == 0 ? 0.75F : 0.0F;
        }
        // This runs after the scale, so the shift is in scaled units and the growth stays centred
        // on the point given to at, half a block above y.
        ps.method_46416(-0.5F, -0.5F, -0.5F);
        s.cube(ps.method_23760().method_23761(), TNT, white);
        s.shadow((float) x + 0.12F, 0.0F, (float) z + 0.12F, 0.80F * grow, 0.55F);
        // Fuse spark at the tip, when one was placed.
        if (lit != null && lit.tip)
            Boom.fuse(s.sprites.sheet(), new double[]{lit.tx, lit.ty, lit.tz, 0, 0, 0, lit.age, fuse, lit.seed});
    }

    /** The creeper model, with the fuse swell. */
    static void creeper(PvStage s, double x, double y, double z, float swelling, float age, float grow) {
        class_4587 ps = PvStage.at(x, y, z);
        // The turn is applied before the grow scale, so every later part, including the
        // Anticipation swell, is drawn in the turned frame.
        ps.method_49278(new Quaternionf().rotationY(0.5F), 0, 0, 0);
        ps.method_22905(grow, grow, grow);
        float white = 0.0F;
        if (BlastClient.visuals()) {
            Anticipation.creeper(swelling, age, ps);
        } else {
            // Fallback keeps the swell and white flash.
            float g = swelling, wobble = 1.0F + (float) Math.sin(g * 100.0F) * g * 0.01F;
            g = g * g * g * g;
            ps.method_22905((1.0F + g * 0.4F) * wobble, (1.0F + g * 0.1F) / wobble, (1.0F + g * 0.4F) * wobble);
            // Swelling 0.15 gives 1, which is odd, so the flash is 0.70 × 0.5 = 0.35; swelling
            // 0.25 gives 2, which is even, so there is no flash.
            if (((int) (swelling * 10.0F)) % 2 != 0)
                white = 0.70F * Math.max(0.5F, Math.min(1.0F, swelling));
        }
        class_2960 skin = PvStage.texture("entity/creeper/creeper");
        for (int i = 0; i < 4; i++) {
            // Bit 0 of i picks x −4 or 0 and bit 1 picks z −6 or 2, so the four 4×6×4 legs form a
            // 2×2 grid that all use the same UV at (0, 16).
            float lx = (i & 1) == 0 ? -4.0F : 0.0F, lz = (i & 2) == 0 ? -6.0F : 2.0F;
            box(s, ps, skin, 64, 32, lx, 0.0F, lz, lx + 4F, 6.0F, lz + 4F, 0, 16, 4, 6, 4, white);
        }
        // The body spans y 6 to 18 on top of the legs, and the head spans 18 to 26.
        box(s, ps, skin, 64, 32, -4F, 6.0F, -2.0F, 4.0F, 18.0F, 2.0F, 16, 16, 8, 12, 4, white);
        box(s, ps, skin, 64, 32, -4F, 18.0F, -4.0F, 4.0F, 26.0F, 4.0F, 0, 0, 8, 8, 8, white);
        s.shadow((float) x + 0.10F, 0.0F, (float) z + 0.10F, 0.55F * grow, 0.6F);
    }

    /** A red bed: flat textured faces for the two mattress parts plus four plank legs. */
    static void bed(PvStage s, double x, double y, double z, float grow) {
        class_4587 ps = PvStage.at(x + 0.5, y, z);
        ps.method_22905(grow, grow, grow);
        // The pivot is x + 0.5, so the mattress grows about its middle along x; the shift back is
        // in scaled units.
        ps.method_22904(-0.5, 0.0, 0.0);
        for (int part = 0; part < 2; part++) {
            // Part 0 spans z −1 to 0 and part 1 spans 0 to 1. The top sits at 9/16 and the sides
            // hang h = 6/16 below it. Each part reads its texture rows 22 pixels further down.
            float z0 = part - 1, top = 9F / 16F, h = 6F / 16F;
            class_2960 skin = PvStage.texture("entity/bed/red");
            int v = part * 22;
            flat(s, ps, skin, 64, 64, 6, 6 + v, 16, 16, 0, top, z0, 1, 0, 0, 0, 0, 1);           // top
            // Only the x = 1 side gets an outside face.
            flat(s, ps, skin, 64, 64, 22, 6 + v, 6, 16, 1, top, z0, 0, -h, 0, 0, 0, 1);          // outside
            if (part == 1)
                flat(s, ps, skin, 64, 64, 22, 22, 16, 6, 0, top, 1, 1, 0, 0, 0, -h, 0);          // foot end
        }
        // The four legs.
        PvStage.Look wood = PvStage.Look.all("oak_planks");
        for (int i = 0; i < 4; i++) {
            // Each leg has its own stack, not the mattress stack. Offsets are 0 or 13/16 of grow
            // on x and −grow or 13/16 of grow on z, so a 3/16 leg ends flush with the far edge.
            class_4587 ls = PvStage.at(x + ((i & 1) == 0 ? 0.0F : 0.8125F * grow), y, z + ((i & 2) == 0 ? -grow : 0.8125F * grow));
            ls.method_22905(3F / 16F * grow, 3F / 16F * grow, 3F / 16F * grow);
            s.cube(ls.method_23760().method_23761(), wood, 0.0F);
        }
        s.shadow((float) x + 0.70F, 0.0F, (float) z + 0.30F, 1.2F * grow, 0.55F);
    }

    /** One flat textured quad, depth-sorted by its centre. */
    private static void flat(PvStage s, class_4587 ps, class_2960 tex, int tw, int th,
                             int u, int v, int rw, int rh, float ox, float oy, float oz,
                             float ax, float ay, float az, float bx, float by, float bz) {
        // The depth comes from transforming the quad's centre, which is the origin plus half of
        // each edge.
        float d = PvStage.depth(ps.method_23760().method_23761().transformPosition(ox + (ax + bx) / 2, oy + (ay + by) / 2, oz + (az + bz) / 2, new Vector3f()));
        s.face(ps.method_23760().method_23761(), tex, tw, th, u, v, rw, rh, ox, oy, oz, ax, ay, az, bx, by, bz, 0.0F, d);
    }

    /** Respawn anchor: a plain textured cube. */
    static void anchor(PvStage s, double x, double y, double z, float grow) {
        // The anchor's pivot is the block centre, so growth stays centred on both x and z.
        class_4587 ps = PvStage.at(x + 0.5, y, z + 0.5);
        ps.method_22905(grow, grow, grow);
        ps.method_22904(-0.5, 0.0, -0.5);
        s.cube(ps.method_23760().method_23761(), ANCHOR, 0.0F);
        s.shadow((float) x + 0.62F, 0.0F, (float) z + 0.62F, 0.80F * grow, 0.55F);
    }

    /** A floating, bobbing end crystal above its base. */
    static void crystal(PvStage s, double x, double y, double z, float age, float grow) {
        class_2960 skin = PvStage.texture("entity/end_crystal/end_crystal");
        class_4587 base = PvStage.at(x, y, z);
        base.method_22905(grow * 0.9F, grow * 0.9F, grow * 0.9F);
        box(s, base, skin, 64, 32, -6.0F, 0.0F, -6.0F, 6.0F, 4.0F, 6.0F, 0, 16, 12, 4, 12, 0.0F); // base
        // This turns 3 degrees per unit of age; age 30 gives π/2.
        float spin = age * 3.0F * 3.1415927F / 180.0F;        // spin angle in radians
        // bob lies in [0, 1], so the lift above y runs from 1.05 to 1.2 blocks, times grow.
        float bob = (float) Math.sin(age * 0.2F) / 2.0F + 0.5F;
        // 60-degree tilt about the (1, 0, 1) diagonal.
        Quaternionf tilt = new Quaternionf().rotationAxis(60.0F * 3.1415927F / 180.0F, new Vector3f(1, 0, 1).normalize());
        class_4587 ps = PvStage.at(x, y + (1.05 + 0.15 * (bob * bob + bob) * 0.5) * grow, z);
        ps.method_22905(grow, grow, grow);
        class_4587[] shells = new class_4587[3];
        float[] size = {0.6699219F, 0.875F, 1.0F};
        for (int i = 0; i < 3; i++) {
            class_4587 shell = PvStage.at(0.0, 0.0, 0.0);
            // Each shell starts from a copy of the lifted and scaled crystal matrix, so the turns
            // below stack on top of it.
            shell.method_23760().method_23761().set(ps.method_23760().method_23761());
            // Outer shells get fewer spin-and-tilt turns than inner ones.
            for (int turn = 2; turn >= i; turn--) {
                shell.method_49278(new Quaternionf().rotationY(spin), 0, 0, 0);
                shell.method_49278(tilt, 0, 0, 0);
            }
            shell.method_22905(size[i], size[i], size[i]);
            shells[i] = shell;
        }
        for (int i = 0; i < 3; i++)
            box(s, shells[i], skin, 64, 32, -6.5F, -6.5F, -6.5F, 6.5F, 6.5F, 6.5F, i == 0 ? 32 : 0, 0, 8, 8, 8, 0.0F);
        s.shadow((float) x + 0.10F, 0.0F, (float) z + 0.10F, 0.70F * grow, 0.5F);
    }

    /** A shot: a tilted wither skull head, or a fire charge sprite. */
    static void shot(PvStage s, boolean skull, double x, double y, double z, float age) {
        if (skull) {
            class_4587 ps = PvStage.at(x, y, z);
            // Yaw 0.55 rad, then pitch 0.35 rad.
            ps.method_49278(new Quaternionf().rotationY(0.55F).rotateX(0.35F), 0, 0, 0);
            box(s, ps, PvStage.texture("entity/wither/wither"), 64, 64, -7, -7, -7, 7, 7, 7, 0, 35, 8, 8, 8, 0.0F);
        } else
            s.sprite(PvStage.texture("item/fire_charge"), 16, 16, 0, 0, 16, 16, (float) x, (float) y, (float) z, 1.5F, -1);
    }

    /**
     * A textured cuboid model part in the box UV layout, at the 1/16-block model scale, white-flashed
     * by {@code white}. The bottom face is not drawn.
     */
    private static void box(PvStage s, class_4587 ps, class_2960 tex,
                            int tw, int th, float x0, float y0, float z0, float x1, float y1, float z1,
                            int u, int v, int w, int h, int d, float white) {
        // This converts from model units to blocks: for example, the creeper head's −4 to 4
        // becomes −0.25 to 0.25.
        float k = 1.0F / 16.0F;
        x0 *= k;
        y0 *= k;
        z0 *= k;
        x1 *= k;
        y1 *= k;
        z1 *= k;
        Matrix4f m = ps.method_23760().method_23761();
        // All five faces share the depth of the box centre, so they sort together as one part.
        float depth = PvStage.depth(m.transformPosition((x0 + x1) / 2, (y0 + y1) / 2, (z0 + z1) / 2, new Vector3f()));
        float dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
        // Top is at (u + d, v) with size w × d. The side row starts at v + d with height h,
        // ordered west, south, east, north. For the creeper body (u 16, v 16, w 8, d 4) that gives
        // top (20, 16), west (16, 20), south (20, 20), east (28, 20) and north (32, 20).
        s.face(m, tex, tw, th, u + d, v, w, d, x0, y1, z0, dx, 0, 0, 0, 0, dz, white, depth);                 // top
        s.face(m, tex, tw, th, u + d, v + d, w, h, x0, y1, z1, dx, 0, 0, 0, -dy, 0, white, depth);            // south +z
        s.face(m, tex, tw, th, u + d + w, v + d, d, h, x1, y1, z1, 0, 0, -dz, 0, -dy, 0, white, depth);       // east +x
        s.face(m, tex, tw, th, u, v + d, d, h, x0, y1, z0, 0, 0, dz, 0, -dy, 0, white, depth);                // west -x
        s.face(m, tex, tw, th, u + d + w + d, v + d, w, h, x1, y1, z0, -dx, 0, 0, 0, -dy, 0, white, depth);  // north -z
    }
}
