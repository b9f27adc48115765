/*
 * Checks the blast model that the previews draw from, against a 9 by 9 stone floor. The tests
 * cover where debris pieces fly and land, how they pop, how fast repair runs and how a repaired
 * block flies home. A client is created once before any test, and the floor map filled there is
 * shared by every test.
 */
package io.github.evmefen.havingablast.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.evmefen.havingablast.Config;
import io.github.evmefen.havingablast.repair.Repair;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules of the blast model the previews rest on: flights, pops, the repair pace and the flight home. */
class BlastModelTest {
    @TempDir
    static Path dir;

    /** A floor of 9 x 9 blocks at y 0, a blast carving its middle. */
    static final Map<BlockPos, PvStage.Look> FLOOR = new LinkedHashMap<>();
    /**
     * The middle of the top face of floor block (0, 0, 0).
     */
    static final Vec3 CENTRE = new Vec3(0.5, 1, 0.5);

    @BeforeAll
    static void start() {
        new Minecraft(dir.toFile(), 854, 480, 2);
        for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++) FLOOR.put(new BlockPos(x, 0, z), PvStage.Look.all("stone"));
    }

    static PvBlast blast() {
        // A fresh blast on each call. Its 2.5 matches the distance within which the first test
        // treats floor blocks as carved away.
        return new PvBlast(FLOOR, CENTRE, 4, 2.5, 1, false, false, 7);
    }

    @Test
    void piecesLandOnTheBlocksLeftStandingAndNeverPassThroughThem() {
        double[] at = new double[3];
        int onTop = 0, inCrater = 0;
        for (Debris d : blast().blast.debris) {
            // Half a piece's size, so at[1] - h is its bottom face.
            double h = d.size / 2;
            for (float t = 0; t <= d.restT; t += 0.05f) {
                d.position(t, at);
                assertTrue(at[1] - h > -0.02, "below the crater floor");
                // A block farther than 2.5 from the centre still stands. A piece clears it only if
                // it is off the block in x or z, allowing 0.48 rather than 0.5 as slack, or if its
                // bottom is above the block's top.
                for (BlockPos p : FLOOR.keySet())
                    assertTrue(CENTRE.distanceTo(Vec3.atCenterOf(p)) <= 2.5 || Math.abs(at[0] - p.getX() - 0.5) > h + 0.48
                        || at[1] - h > 0.98 || Math.abs(at[2] - p.getZ() - 0.5) > h + 0.48, "through " + p);
            }
            d.position(d.restT, at);
            // At rest, a bottom at height 1 lies on a standing block and a bottom at 0 lies on the
            // crater floor. The next assertion requires every piece to end at one of these.
            if (Math.abs(at[1] - h - 1) < 1e-9) onTop++;
            else if (Math.abs(at[1] - h) < 1e-9) inCrater++;
        }
        assertTrue(onTop > 0 && inCrater > 0, onTop + " on top, " + inCrater + " in the crater");
        assertEquals(blast().blast.debris.size(), onTop + inCrater);
    }

    @Test
    void piecesPopWithAPoofOrWithPopsOffShrinkAwayQuietly() {
        Debris d = blast().blast.debris.get(0);
        // At time 0 a piece is shape 0 at scale 1, centred on the block it came from.
        assertEquals(0, DebrisRenderer.shape(d, 0));
        assertEquals(1, DebrisRenderer.scale);
        assertEquals(Vec3.atCenterOf(d.origin).y, DebrisRenderer.P[1]);
        float mid = d.popT + DebrisRenderer.POP / 2;
        int[] quads = new int[1];
        Boom.Writer w = new Boom.Writer(null, new Matrix4f(), new Vector3f(), new Quaternionf(), 0, 60, 0) {
            @Override
            void quad(float x, float y, float z, Vector3f a, Vector3f b, float u0, float v0, float u1, float v1, int color, int light) {
                quads[0]++;
            }
        };
        for (boolean pops : new boolean[] {true, false}) {
            Config.get().pops = pops;
            assertEquals(1, DebrisRenderer.shape(d, mid));
            // Halfway through its pop, a piece swells past its size with pops on. With pops off it
            // shrinks below 0.6 of its size.
            assertTrue(pops ? DebrisRenderer.scale > d.size : DebrisRenderer.scale < 0.6 * d.size);
            quads[0] = 0;
            // Two ticks after the pop ends, the writer is given quads only when pops are on.
            Boom.aftermath(w, d.blast, d.popT + DebrisRenderer.POP + 2, null);
            assertEquals(pops, quads[0] > 0);
        }
        assertEquals(2, DebrisRenderer.shape(d, d.popT + DebrisRenderer.POP));
    }

    @Test
    void theRepairPaceFollowsTheSpeedAndGrowsSlowerThanTheHole() {
        // A 96-block hole at speed 100 takes about 40 ticks. Four times the speed repairs four
        // times as much per tick.
        assertEquals(40, 96 / Repair.perTick(96, 100), 3);
        assertEquals(4 * Repair.perTick(96, 100), Repair.perTick(96, 400), 1e-5);
        // A hole four times larger takes twice as long: if 100 blocks take T, 400 take 2T.
        assertEquals(2, 400 / Repair.perTick(400, 100) / (100 / Repair.perTick(100, 100)), 1e-5);
    }

    @Test
    void aRepairedBlockFliesFromItsRestingPieceHome() {
        Rebuild.Blown b = new Rebuild.Blown(null, new BlockPos(0, 0, 0).asLong());
        b.rx = 4.5;
        b.ry = 0.25;
        b.size = 0.5f;
        Rebuild.Flyer f = Rebuild.plan(new BlockPos(0, 0, 0), null, 0, b, RandomSource.create(1));
        // The 0.5-sized piece rests with its centre at y 0.25, so its bottom is at 0.
        assertPose(f, 0, new Vector3f(4.5f, 0, 0.5f), 0.5f);
        assertPose(f, f.dur + 3, new Vector3f(0.5f, 0, 0.5f), 1);
    }

    /** The flyer's bottom centre and size at tick t. */
    static void assertPose(Rebuild.Flyer f, float t, Vector3f bottom, float size) {
        PoseStack ps = new PoseStack();
        Rebuild.pose(f, t, 0, 0, 0, ps);
        Matrix4f m = ps.last().pose();
        // The unit block's bottom centre, mapped through the pose, gives the flyer's bottom on
        // screen.
        assertEquals(0, m.transformPosition(0.5f, 0, 0.5f, new Vector3f()).distance(bottom), 1e-5);
        assertEquals(size, m.getScale(new Vector3f()).y, 1e-5);
    }
}
