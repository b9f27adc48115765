/*
 * Checks the client-side blast effects on a ClientLevel filled with stone. explode() passes the
 * blocks within a radius to BlastClient.explosion and then clears them, and frame() ticks the
 * level and runs one DebrisRenderer.world pass, giving vertex counts per render type.
 * Blasts.blasts is the static list of live blasts, emptied before each test, so a test can see
 * what each explosion added and when it is dropped. Tests cover debris flight against blocks, the
 * boom's ground, ceiling and water readings, the styles, pops and crumbs, the maxDebris cap, a
 * change of level, and the primed TNT's hiding, swell, flash and wobble through Anticipation.
 */
package io.github.evmefen.havingablast.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.evmefen.havingablast.Config;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.TntRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The in-world jobs on a stand-in level holding blocks: each test calls what the mixins call. */
class InWorldTest {
    /**
     * Static, so one folder serves every test in the class.
     */
    @TempDir
    static Path dir;
    Minecraft mc;
    /** Stone from y -6 to 0 over x and z from -8 to 8; open air above. */
    ClientLevel level;

    @BeforeEach
    void world() throws Exception {
        mc = new Minecraft(dir.toFile(), 854, 480, 2);
        // Resets each public Config field from a fresh Config, so one test's settings don't reach
        // the next.
        for (Field f : Config.class.getFields()) f.set(Config.get(), f.get(new Config()));
        // The list is static and would otherwise keep blasts from earlier tests.
        Blasts.blasts.clear();
        // mc.level and the field share the level, so the render pass draws from the same world the
        // tests change.
        mc.level = level = new ClientLevel();
        for (int x = -8; x <= 8; x++)
            for (int y = -6; y <= 0; y++)
                for (int z = -8; z <= 8; z++) level.setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState());
    }

    /** The explosion's hook with the blocks within {@code carve} of the centre, which then go; the blast it added, if any. */
    Blast explode(Vec3 centre, double carve) {
        List<BlockPos> blown = new ArrayList<>();
        for (int x = -8; x <= 8; x++)
            for (int y = -8; y <= 8; y++)
                for (int z = -8; z <= 8; z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    // Distance is measured to the block's centre; air cells are skipped even when
                    // they are in range.
                    if (!level.getBlockState(p).isAir() && centre.distanceTo(Vec3.atCenterOf(p)) <= carve) blown.add(p);
                }
        // The blast this call added sits at index before. If the list did not grow, as with
        // visuals off, the result is null.
        int before = Blasts.blasts.size();
        // The hook runs while the blown blocks are still standing; they are cleared only
        // afterwards.
        BlastClient.explosion(level, centre, 3, blown, null);
        for (BlockPos p : blown) level.setBlock(p, Blocks.AIR.defaultBlockState());
        return Blasts.blasts.size() > before ? Blasts.blasts.get(before) : null;
    }

    /** Ticks the level, then runs one frame of the level render pass from a camera 12 blocks south of the blast. */
    SubmitNodeCollector frame(int ticks) {
        // frame(0) draws without advancing the level.
        for (int i = 0; i < ticks; i++) level.tick();
        SubmitNodeCollector c = new SubmitNodeCollector();
        DebrisRenderer.world(new Camera(new Vec3(0.5, 3, 12.5), new Quaternionf()), 0, new PoseStack(), c);
        return c;
    }

    /** Whether a cube of half edge h at {@code at} overlaps a block of the level. */
    boolean inBlock(double[] at, double h) {
        // Covers the cells from floor(at - h) to floor(at + h) on each axis. At y 0.9 with h 0.2,
        // for example, that is cells 0 and 1.
        for (int x = (int) Math.floor(at[0] - h); x <= (int) Math.floor(at[0] + h); x++)
            for (int y = (int) Math.floor(at[1] - h); y <= (int) Math.floor(at[1] + h); y++)
                for (int z = (int) Math.floor(at[2] - h); z <= (int) Math.floor(at[2] + h); z++)
                    if (!level.getBlockState(new BlockPos(x, y, z)).isAir()) return true;
        return false;
    }

    @Test
    void anExplosionAmongBlocksGivesABlastWhosePiecesFlyLandOnTheBlocksLeftStandingAndPop() {
        Blast b = explode(new Vec3(0.5, 1, 0.5), 2.5);
        assertEquals(List.of(b), Blasts.blasts);
        assertTrue(b.debris.size() > 30, "pieces: " + b.debris.size());
        double[] at = new double[3];
        int inCrater = 0;
        for (Debris d : b.debris) {
            // Taking 0.02 off the half size keeps a piece lying flush on a block from counting as
            // inside it; peak starts below any height a piece can reach.
            double h = d.size / 2 - 0.02, peak = -99;
            // Samples the flight from t 0.5 to the rest time in steps of 0.05, and at no sample
            // may the piece overlap a block.
            for (float t = 0.5f; t <= d.restT; t += 0.05f) {
                d.position(t, at);
                assertFalse(inBlock(at, h), "through a block at " + at[1]);
                peak = Math.max(peak, at[1]);
            }
            assertTrue(peak > d.origin.getY() + 1, "flew up to " + peak);
            d.position(d.restT, at);
            // Just below its rest point the piece must touch a block, which shows it rests on
            // something.
            at[1] -= 0.05;
            assertTrue(inBlock(at, h), "resting on nothing");
            // The slab's top surface is y 1, so a piece resting lower landed inside the crater.
            if (at[1] < 1) inCrater++;
            assertTrue(d.popT >= d.launch + d.restT + Blasts.LINGER, "pops before it lies still");
        }
        // Some pieces land in the crater and some outside it.
        assertTrue(inCrater > 0 && inCrater < b.debris.size(), inCrater + " in the crater");
    }

    @Test
    void theWorldPassSubmitsTheDebrisRimBoomStyleCloudAndShadows() {
        Blast b = explode(new Vec3(0.5, 1, 0.5), 2.5);
        frame(0);
        SubmitNodeCollector c = frame(2);
        Styles.Sheet halo = Styles.sheet();
        // Two ticks in, the default halo style draws all three of its sheets.
        for (var type : List.of(halo.type, halo.waveType, halo.puffType)) assertTrue(c.vertices(type) > 0, type.toString());
        c = frame(4);
        // A cube takes 6 faces x 4 = 24 vertices, so anything above 24 per piece comes from the
        // rim.
        assertTrue(c.vertices(DebrisRenderer.BLOCKS) > 24 * b.debris.size(), "debris and rim");
        assertTrue(c.vertices(Shadows.type) > 0);
        // The default style draws no sprites.
        assertEquals(0, c.vertices(Sprites.type()));
        // Past the wave's last tick its puffs still rise.
        assertEquals(0, c.vertices(halo.waveType));
        assertTrue(c.vertices(halo.puffType) > 0);

        Config.get().style = "classic";
        // Turning entity shadows off removes the Shadows pass as well.
        mc.options.entityShadows().set(false);
        c = frame(0);
        assertTrue(c.vertices(Sprites.type()) > 0);
        assertEquals(0, c.vertices(halo.type) + c.vertices(Shadows.type));
    }

    @Test
    void aBlastIsKeptWhileItsCloudOrAnyPieceDrawsAndDroppedAtTheFirstFrameNoneDoes() {
        // The second blast is high in open air and has no blocks, so it has only a cloud.
        Blast b = explode(new Vec3(0.5, 1, 0.5), 2.5), air = explode(new Vec3(0.5, 9, 0.5), 1);
        Styles.Sheet halo = Styles.sheet();
        int last = -1, gone = 0, cloud = 0;
        // gone is the frame index. The first frame does not tick, and the loop gives up after 200
        // frames.
        for (; !Blasts.blasts.isEmpty() && gone < 200; gone++) {
            SubmitNodeCollector c = frame(gone == 0 ? 0 : 1);
            // cloud ends as the last frame on which the cloud-only blast was still in the list.
            if (Blasts.blasts.contains(air)) cloud = gone;
            for (var type : Arrays.asList(Sprites.type(), DebrisRenderer.BLOCKS, Shadows.type, halo.type, halo.waveType, halo.puffType))
                if (c.vertices(type) > 0) last = gone;
        }
        // Takes back the loop's last increment, so gone is the frame at which the list was found
        // empty.
        gone--;
        // The list empties on the frame right after the last one that drew anything.
        assertEquals(last + 1, gone);
        float poofs = halo.total;
        // A blast lasts until its sheet's total or until the last piece's pop, pop animation and
        // puffs have ended, whichever is later.
        for (Debris d : b.debris) poofs = Math.max(poofs, d.popT + DebrisRenderer.POP + Boom.PUFFS);
        assertTrue(gone >= poofs && poofs > halo.total, "gone at " + gone + " before " + poofs);
        assertEquals(halo.total - 1, cloud);
    }

    @Test
    void eachPopGivesItsSoundAndItsBlocksCrumbsOnceAndWithPopsOffNone() {
        Blast b = explode(new Vec3(0.5, 1, 0.5), 2.5);
        frame(0);
        // Enough ticks for the last pop and its pop animation to finish.
        frame((int) Math.ceil(b.lastPop + DebrisRenderer.POP));
        // One more frame shows that pops already played do not play again.
        frame(1);
        List<Integer> once = List.of(b.debris.size(), b.debris.size());
        // Each piece gave exactly one sound and one crumb effect.
        assertEquals(once, List.of(level.sounds(), level.destroyEffects()));
        Config.get().pops = false;
        explode(new Vec3(5.5, 1, 5.5), 1.5);
        frame(60);
        // With pops off the new blast adds neither sounds nor crumbs.
        assertEquals(once, List.of(level.sounds(), level.destroyEffects()));
    }

    @Test
    void pastMaxDebrisInFlightBlocksOnlyCrumbleUntilThePiecesHavePopped() {
        Config.get().maxDebris = 100;
        // A carve of 4 takes more blocks than the cap of 100, so the rest crumble.
        Blast big = explode(new Vec3(0.5, 1, 0.5), 4);
        assertEquals(100, big.debris.size());
        int crumbled = level.destroyEffects();
        assertTrue(crumbled > 0);
        // The rim lies outside the carve radius, so it holds none of the blown blocks.
        for (long p : big.rim) assertTrue(Vec3.atCenterOf(BlockPos.of(p)).distanceTo(new Vec3(0.5, 1, 0.5)) > 4, "a crumbled block in the rim");
        // While 100 pieces are still in flight, a new blast gets none and all its blocks crumble.
        assertEquals(0, explode(new Vec3(5.5, 1, 5.5), 1.5).debris.size());
        assertTrue(level.destroyEffects() > crumbled);
        float popped = 0;
        for (Debris d : big.debris) popped = Math.max(popped, d.popT + DebrisRenderer.POP);
        frame(0);
        frame((int) Math.ceil(popped));
        // After every piece has popped, the blast stays in the list while its poofs play.
        assertTrue(Blasts.blasts.contains(big), "its poofs are gone");
        // Once the earlier pieces have popped, a new blast gets pieces again, so the cap counts
        // pieces in flight.
        assertTrue(explode(new Vec3(-5.5, 1, -5.5), 1.5).debris.size() > 0);
    }

    @Test
    void aBlastWhoseBlocksAllCrumbledLastsUntilItsRimHasWobbled() {
        Config.get().style = "vanilla";
        Config.get().maxDebris = 0;
        Blast b = explode(new Vec3(0.5, 1, 0.5), 2.5);
        assertTrue(b.debris.isEmpty() && b.rim.length > 0);
        frame(0);
        // With no pieces, the blast is still drawn five ticks later through its rim.
        assertTrue(frame(5).vertices(DebrisRenderer.BLOCKS) > 0, "the rim");
    }

    @Test
    void anotherLevelDropsTheBlastsAndTheClockOfAnOldLevelKeepsThePartialTick() throws Exception {
        explode(new Vec3(0.5, 1, 0.5), 2.5);
        frame(0);
        mc.level = level = new ClientLevel();
        // gameTime is a private field of Level and is reached by reflection.
        Field time = Level.class.getDeclaredField("gameTime");
        time.setAccessible(true);
        time.set(level, 1L << 30);
        frame(0);
        assertTrue(Blasts.blasts.isEmpty());
        // On the new level, with its game time at 1 << 30, Blasts.now gives back the partial tick
        // alone.
        assertEquals(0.5f, Blasts.now(level, 0.5f));
    }

    @Test
    void theBoomIsMeasuredInTheLevelGroundTheCeilingThatTheBlastOpensAndWater() {
        // A 3 x 3 stone roof at y 4 over the centre.
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) level.setBlock(new BlockPos(x, 4, z), Blocks.STONE.defaultBlockState());
        // A carve of 0.6 reaches only the slab's top cell under the centre, so the ground reads y
        // 1 and the roof stays whole at 4.
        Boom.Params under = explode(new Vec3(0.5, 1, 0.5), 0.6).fx;
        assertEquals(1, under.groundY);
        assertEquals(4, under.ceil0);
        assertEquals(4, under.ceil1);
        // From y 3 a carve of 1.6 reaches the roof's middle block (0.5 away in x and z is 1.5 in
        // all) but not its neighbours (about 1.8), which opens the ceiling.
        Boom.Params through = explode(new Vec3(0.5, 3, 0.5), 1.6).fx;
        assertEquals(4, through.ceil0);
        assertEquals(15, through.ceil1);
        assertFalse(through.water);
        level.setBlock(new BlockPos(0, 1, 0), Blocks.WATER.defaultBlockState());
        // A carve of 0.4 reaches no block centre, yet the blast is still added and finds the water
        // in its cell.
        assertTrue(explode(new Vec3(0.5, 1, 0.5), 0.4).fx.water);
    }

    @Test
    void theGamesExplosionParticleIsAddedOnlyInTheVanillaStyle() {
        List<Integer> added = new ArrayList<>();
        for (String style : List.of("halo", "classic", "vanilla")) {
            Config.get().style = style;
            BlastClient.explosionParticle(level, null, 0.5, 1, 0.5, 1, 0, 0);
            // particles() is a running total, so the list shows one particle added only on the
            // vanilla pass.
            added.add(level.particles());
        }
        assertEquals(List.of(0, 0, 1), added);
    }

    @Test
    void withVisualsOffTheGameDrawsExplosionsAndTntAsItsOwn() {
        Config.get().visuals = false;
        // With visuals off no blast is added, and the game's particle is added even though the
        // style is halo.
        assertNull(explode(new Vec3(0.5, 1, 0.5), 2.5));
        BlastClient.explosionParticle(level, null, 0.5, 1, 0.5, 1, 0, 0);
        assertEquals(1, level.particles());
        Tnt tnt = new Tnt(level, 1, 80);
        TntRenderState state = new TntRenderState();
        // capture gives null and nothing is posed, so the TNT is drawn as the game draws it.
        assertNull(Anticipation.capture(state, tnt, 0, 0));
        Anticipation.begin(state);
        assertFalse(Anticipation.posed());
    }

    /** A primed TNT as the mixin makes it: its tick and TntMotion go to a TntTrack. */
    static final class Tnt extends PrimedTnt implements TntMotion {
        final TntTrack track = new TntTrack();

        Tnt(Level level, double y, int fuse) {
            super(level, 7, 0.5, y, 0.5, fuse);
        }

        @Override
        public void tick() {
            // The track sees the position after the game's tick has moved the TNT.
            super.tick();
            track.tick(this);
        }

        public float havingablast$bang(float partial) {
            return track.havingablast$bang(partial);
        }

        public float havingablast$seen(float age) {
            return track.havingablast$seen(age);
        }

        public float havingablast$blockedAt(boolean blocked, float age) {
            return track.havingablast$blockedAt(blocked, age);
        }

        public float havingablast$dyPrev() {
            return track.havingablast$dyPrev();
        }

        public int havingablast$landTick() {
            return track.havingablast$landTick();
        }

        public float havingablast$impact() {
            return track.havingablast$impact();
        }
    }

    /**
     * One frame of the TNT renderer as its mixins run it, after {@code ticks} ticks: the snapshot at
     * extraction, then the draw; the pose's width, height and white flash, or null while hidden.
     */
    static float[] draw(Tnt tnt, int ticks) {
        // Ticks first, then captures at partial 0 with the TNT's own tick count as its age.
        for (int i = 0; i < ticks; i++) tnt.tick();
        TntRenderState state = new TntRenderState();
        Anticipation.capture(state, tnt, 0, tnt.tickCount);
        Anticipation.begin(state);
        if (Anticipation.hidden()) return null;
        PoseStack ps = new PoseStack();
        Anticipation.tnt(ps);
        assertTrue(Anticipation.flash(false));
        // The scale of the pose matrix gives width in x and height in y.
        Vector3f size = ps.last().pose().getScale(new Vector3f());
        return new float[] {size.x, size.y, Anticipation.whiteness(1)};
    }

    @Test
    void aPrimedTntHidesInItsBlockThenItsPoseAndFlashFollowTheFuse() {
        BlockPos home = new BlockPos(0, 1, 0);
        level.setBlock(home, new TntBlock().defaultBlockState());
        Tnt tnt = new Tnt(level, 1, 80);
        // While its block still stands at the TNT's spot, the primed TNT is hidden.
        assertNull(draw(tnt, 0));
        level.setBlock(home, Blocks.AIR.defaultBlockState());
        draw(tnt, 1);
        // After 20 and then 78 ticks on an 80-tick fuse: early is near the start, late is two
        // ticks before the bang.
        float[] early = draw(tnt, 19), late = draw(tnt, 58);
        assertEquals(1, early[0], 0.1);
        assertTrue(late[0] > 1.3 && late[1] > 1.1, "swell " + late[0] + " " + late[1]);
        assertTrue(early[2] < 0.1 && late[2] > 0.5, "flash " + early[2] + " " + late[2]);
        // Four vertices, one quad, for the spark.
        assertEquals(4, frame(0).vertices(Sprites.type()), "the fuse spark");
    }

    @Test
    void aTntThatLandsWobblesByItsImpactWhereOneStandingStaysStill() {
        // One TNT falls from y 6 and the other already rests on the slab at y 1.
        Tnt dropped = new Tnt(level, 6, 80), standing = new Tnt(level, 1, 80);
        // Both are ticked together, so their ages match when the falling one lands.
        while (!dropped.onGround()) {
            dropped.tick();
            standing.tick();
        }
        float[] wobble = draw(dropped, 2), still = draw(standing, 2);
        // The TNT that landed is squashed lower than the standing one two ticks later.
        assertTrue(wobble[1] < still[1] - 0.05, wobble[1] + " against " + still[1]);
    }
}
