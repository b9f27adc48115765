/*
 * Runs blast repair end to end in a singleplayer world on a stone slab. Each test sets the config,
 * explodes or breaks blocks, then steps the client level, the server, Repair.tick and the debris
 * render pass one tick at a time, and checks when, where and in what order cells come back.
 * world() resets every public Config field, sets a one-second delay and wires
 * ServerExplosion.mixin and WitherBoss.mixin to Repair and BlastClient. ticks() records each
 * Rebuild.Flyer on the first tick it shows in Rebuild.flying. Calling world() again inside a test
 * starts a fresh world but keeps tick, flights and set.
 */
package io.github.evmefen.havingablast.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.evmefen.havingablast.Config;
import io.github.evmefen.havingablast.repair.Repair;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.entity.vehicle.MinecartTNT;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Blast repair in a singleplayer world: each blast and break goes through what the mixins call. */
class BlastRepairTest {
    /**
     * The blast centre, half a block above the slab's top layer at y 0; the ordering checks put
     * C.y in for a cell's y, so only horizontal distance counts.
     */
    static final Vec3 C = new Vec3(0.5, 1, 0.5);
    /**
     * In the source cases below, BAD_RESPAWN without a damage calculator follows bedRepair, and
     * with the anchor calculator it is repaired while bedRepair is off.
     */
    static final DamageSource EXPLOSION = new DamageSource("explosion"), BAD_RESPAWN = new DamageSource("badRespawnPoint");

    /**
     * Static, so one folder serves every test in the class.
     */
    @TempDir
    static Path dir;
    Minecraft mc;
    MinecraftServer server;
    /** Stone from y -6 to 0 over x and z from -8 to 8. */
    ServerLevel level;
    /** Each flight home seen, and the tick it set off; and the flights in the order they set off. */
    final Map<Rebuild.Flyer, Integer> flights = new IdentityHashMap<>();
    final List<Rebuild.Flyer> set = new ArrayList<>();
    int tick;

    @BeforeEach
    void world() throws Exception {
        mc = new Minecraft(dir.toFile(), 854, 480, 2);
        // Copies each public field of a new Config onto the shared instance, so settings changed
        // by one test do not carry into the next.
        for (Field f : Config.class.getFields()) f.set(Config.get(), f.get(new Config()));
        // With one second of delay, the first block sets off on tick 20, which is the 20 in the
        // expected departure ticks below.
        Config.get().repairDelaySeconds = 1;
        mc.openSingleplayer();
        server = mc.getSingleplayerServer();
        level = server.overworld();
        // Fills 17 x 7 x 17 = 2023 cells with stone.
        for (int x = -8; x <= 8; x++)
            for (int y = -6; y <= 0; y++)
                for (int z = -8; z <= 8; z++) level.setBlockAndUpdate(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState());
        // Repair.explosion gives its result for the blown blocks (null when that source is not
        // repaired), and BlastClient.explosion receives it along with the blast.
        ServerExplosion.mixin = (e, blocks) -> BlastClient.explosion(e.level(), e.center(), e.radius(), blocks,
            Repair.explosion(e, e.damageCalculator(), blocks));
        // Repair.broken is called before destroyBlock, while the block is still in place.
        WitherBoss.mixin = (l, pos, drop, by) -> {
            Repair.broken(l, pos, by);
            return l.destroyBlock(pos, drop, by);
        };
    }

    /** The ground's cells that are not stone. */
    List<BlockPos> hole() {
        // Compares against the default stone state, so air, fire, or any other block or state
        // counts as open.
        List<BlockPos> out = new ArrayList<>();
        for (int x = -8; x <= 8; x++)
            for (int y = -6; y <= 0; y++)
                for (int z = -8; z <= 8; z++)
                    if (level.getBlockState(new BlockPos(x, y, z)) != Blocks.STONE.defaultBlockState()) out.add(new BlockPos(x, y, z));
        return out;
    }

    /** Ticks of the game: the client's level, the server and its tick event, and the world's render pass. */
    void ticks(int n) {
        for (int i = 0; i < n; i++) {
            // tick is raised before the step, so the first step is tick 1 and departure ticks
            // count from there.
            tick++;
            mc.level.tick();
            server.tickServer();
            Repair.tick(server);
            DebrisRenderer.world(new Camera(new Vec3(0.5, 8, 20.5), new Quaternionf()), 0, new PoseStack(), new SubmitNodeCollector());
            // putIfAbsent keeps the first tick a flyer was seen, and only a first sighting appends
            // to set, so set holds the flyers in departure order.
            for (Rebuild.Flyer f : Rebuild.flying) if (flights.putIfAbsent(f, tick) == null) set.add(f);
        }
    }

    @Test
    void aCreeperBlastWithItsRepairOnIsRebuiltAfterTheDelayAtThePaceLowestAndOutermostFirstFlyingHome() throws Exception {
        level.explode(new Creeper(C), EXPLOSION, null, C, 3, false);
        List<BlockPos> hole = hole(), order = new ArrayList<>(hole);
        // Expected rebuild order is lowest y first, then the farthest from the centre first within
        // a layer. The distance is negated so that larger distances sort earlier.
        order.sort(Comparator.comparingInt((BlockPos p) -> p.getY()).thenComparingDouble(p -> -C.distanceToSqr(p.getX() + 0.5, C.y, p.getZ() + 0.5)));
        // pace is blocks per tick, and block i sets off at tick 20 + floor(i / pace). At pace 0.5,
        // for example, block 3 leaves at 20 + 6 = 26.
        float pace = Repair.perTick(hole.size(), 100);
        Map<BlockPos, Integer> back = new HashMap<>();
        // back keeps the first tick each hole cell stops being air.
        while (tick < 200) {
            ticks(1);
            for (BlockPos p : hole) if (!level.getBlockState(p).isAir()) back.putIfAbsent(p, tick);
        }
        assertEquals(hole.size(), back.size());
        assertEquals(hole.size(), set.size());
        for (int i = 0; i < set.size(); i++) {
            Rebuild.Flyer f = set.get(i);
            BlockPos p = BlockPos.containing(f.tx, f.ty, f.tz);
            assertEquals(20 + (int) (i / pace), flights.get(f), "set off");
            assertEquals(order.get(i).getY(), p.getY());
            // Compares distances instead of positions, because cells at the same distance in one
            // layer may set off in either order.
            assertEquals(C.distanceToSqr(order.get(i).getX() + 0.5, C.y, order.get(i).getZ() + 0.5), C.distanceToSqr(f.tx, C.y, f.tz), 1e-9);
            // A block is set down ceil(dur + SQUASH) ticks after it leaves. For example, leaving
            // at tick 25 with dur + SQUASH = 7.3 puts it back at tick 33.
            assertEquals(flights.get(f) + (int) Math.ceil(f.dur + Rebuild.SQUASH), back.get(p), "set down");
        }
        assertTrue(Rebuild.flying.isEmpty());

        world();
        // TNT is not repaired with the default settings, so the hole is the same size 400 ticks
        // later.
        level.explode(new PrimedTnt(level, 1, C.x, C.y, C.z, 0), EXPLOSION, null, C, 3, false);
        int blown = hole().size();
        ticks(400);
        assertEquals(blown, hole().size());

        world();
        Config.get().visuals = false;
        // With visuals off no flyer is launched, so set should not grow past this count.
        int flown = set.size();
        BlockPos bed = new BlockPos(0, 0, 0);
        // The cell under the blast centre is set and then cleared to air; the end check expects it
        // to be the only cell still open.
        level.setBlockAndUpdate(bed, new Block(false).defaultBlockState());
        level.setBlockAndUpdate(bed, Blocks.AIR.defaultBlockState());
        // The explosion here has fire on, and the next line checks that fire landed in the hole.
        level.explode(null, BAD_RESPAWN, null, Vec3.atCenterOf(bed), 3, true);
        assertTrue(hole().stream().anyMatch(p -> level.getBlockState(p).getBlock() == Blocks.FIRE));
        ticks(400);
        // Every other cell is stone again, so the rebuild has also replaced the fire.
        assertEquals(List.of(bed), hole());
        assertTrue(level.getBlockState(bed).isAir());
        assertEquals(flown, set.size());
    }

    @Test
    void eachSourceRepairsByItsOwnSettingAndOtherBlastsOrServersNone() {
        Config c = Config.get();
        // Only TNT and wither are on among these; anchorRepair keeps its default.
        c.tntRepair = c.witherRepair = true;
        c.creeperRepair = c.bedRepair = c.fireballRepair = false;
        ExplosionDamageCalculator anchor = new ExplosionDamageCalculator() {};
        // Each row gives the entity, the damage source, the calculator, and whether
        // Repair.explosion should return a result.
        Object[][] cases = {
            {new MinecartTNT(C), EXPLOSION, null, true}, {new Creeper(C), EXPLOSION, null, false},
            {new WitherSkull(C), EXPLOSION, null, true}, {new LargeFireball(C), EXPLOSION, null, false},
            {null, BAD_RESPAWN, null, false}, {null, BAD_RESPAWN, anchor, true}, {null, EXPLOSION, anchor, false},
        };
        for (Object[] k : cases) {
            ServerExplosion e = new ServerExplosion(level, (Entity) k[0], (DamageSource) k[1], (ExplosionDamageCalculator) k[2], C, 3, false);
            assertEquals(k[3], Repair.explosion(e, e.damageCalculator(), List.of(BlockPos.containing(0, 0, 0))) != null, k[0] + " " + k[2]);
        }
        // A blast in another server's overworld gets no result, even from a TNT minecart with
        // tntRepair on.
        ServerExplosion away = new ServerExplosion(new MinecraftServer().overworld(), new MinecartTNT(C), EXPLOSION, null, C, 3, false);
        assertNull(Repair.explosion(away, away.damageCalculator(), List.of(BlockPos.containing(0, 0, 0))));
    }

    @Test
    void withTheAnimationOffEachBlockReappearsAtItsTurnAndATakenCellIsLeftAsItIs() {
        Config.get().repairAnimation = false;
        level.explode(new Creeper(C), EXPLOSION, null, C, 3, false);
        List<BlockPos> hole = hole();
        BlockState dirt = new Block(true).defaultBlockState();
        // The top cell at the centre has the last turn.
        BlockPos taken = new BlockPos(0, 0, 0);
        // Another block takes a hole cell before its turn comes.
        level.setBlockAndUpdate(taken, dirt);
        float pace = Repair.perTick(hole.size(), 100);
        for (int t = 1; t < 120; t++) {
            ticks(1);
            int turns = 0;
            // Counts the cells whose departure tick 20 + floor(i / pace) has arrived. The last
            // index is left out because it belongs to the taken cell.
            for (int i = 0; i < hole.size() - 1; i++) if (t >= 20 + (int) (i / pace)) turns++;
            // Both sides leave out the taken cell, which never turns back to stone.
            assertEquals(hole.size() - 1 - turns, hole().size() - 1, "tick " + t);
        }
        assertEquals(List.of(taken), hole());
        assertEquals(dirt, level.getBlockState(taken));
        // The client level shows the other block too, so the repair left that cell alone on both
        // sides.
        assertEquals(dirt, mc.level.getBlockState(taken));
        // With the animation off, no flyer is ever launched.
        assertTrue(flights.isEmpty());
    }

    @Test
    void aFireballsFireIsPutOutByTheRebuildAndTheWithersBreaksAreRepairedToo() {
        level.explode(new LargeFireball(C), EXPLOSION, null, C, 3, true);
        assertTrue(hole().stream().anyMatch(p -> level.getBlockState(p).getBlock() == Blocks.FIRE));
        // The boss's AI step breaks blocks around (5.5, -1, 5.5) through the wither hook, so
        // Repair.broken sees them.
        new WitherBoss(new Vec3(5.5, -1, 5.5)).customServerAiStep(level);
        assertTrue(hole().contains(new BlockPos(6, 0, 6)));
        // After 200 ticks the fireball's crater, its fire and the wither's breaks are all stone
        // again.
        ticks(200);
        assertEquals(List.of(), hole());
        // With witherRepair off, the second round of breaks stays open.
        Config.get().witherRepair = false;
        new WitherBoss(new Vec3(5.5, -1, 5.5)).customServerAiStep(level);
        ticks(200);
        assertEquals(18, hole().size());
    }
}
