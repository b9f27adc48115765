package io.github.evmefen.havingablast.client;

import io.github.evmefen.havingablast.Config;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** The client's view of the settings, and the blasts it builds from the game's explosions. */
public final class BlastClient {
    private BlastClient() {}

    /** Cartoon explosions are on; off, everything is drawn as in the game. */
    public static boolean visuals() {
        return Config.get().visuals;
    }

    /**
     * The particle of an explosion the client is told of: the game's own cloud, added unless
     * cartoon explosions draw a boom of their own (every style but Vanilla).
     */
    public static void explosionParticle(ClientLevel level, ParticleOptions particle, double x, double y, double z,
            double vx, double vy, double vz) {
        if (!visuals() || Styles.vanilla()) level.addParticle(particle, x, y, z, vx, vy, vz);
    }

    /** A flying piece's edge in blocks. */
    static float debrisSize(RandomSource r) {
        return 0.45f + 0.3f * r.nextFloat();
    }

    /**
     * An explosion about to remove its blocks: their states are taken now, before they go, and the
     * client builds the blast on its own thread. With visuals off the game's explosion stands alone.
     * {@code kept} holds the repair's record of each block, or is null; each flying piece marks
     * where it comes to rest in its record.
     */
    public static void explosion(Level level, Vec3 center, float radius, List<BlockPos> blocks, Rebuild.Blown[] kept) {
        if (!visuals()) return;
        BlockPos[] at = blocks.toArray(new BlockPos[0]);
        BlockState[] states = new BlockState[at.length];
        for (int i = 0; i < at.length; i++) states[i] = level.getBlockState(at[i]);
        Minecraft mc = Minecraft.getInstance();
        // After a disconnect there is no level by the time the task runs, and no blast.
        mc.execute(() -> {
            if (mc.level != null) Blasts.blasts.add(build(mc.level, center, radius, at, states, kept));
        });
    }

    /**
     * The blast, measured and baked in the level, where the removed blocks may still stand: pieces
     * fly while fewer than maxDebris are in flight, and the rest crumble where they stood.
     */
    private static Blast build(ClientLevel level, Vec3 center, float radius, BlockPos[] at, BlockState[] states, Rebuild.Blown[] kept) {
        BlockPos middle = BlockPos.containing(center.x, center.y, center.z);
        Blast b = new Blast(center, radius, at.length, middle.asLong());
        LongOpenHashSet gone = new LongOpenHashSet();
        for (BlockPos p : at) gone.add(p.asLong());
        b.fx = new Boom.Params(b, Shadows.ground(level, center.x, center.y, center.z),
            !level.getBlockState(middle).getFluidState().isEmpty());
        b.fx.ceil0 = ceiling(level, center, gone, false);
        b.fx.ceil1 = ceiling(level, center, gone, true);
        RandomSource r = RandomSource.create(b.seed);
        int room = Config.get().maxDebris - inFlight(Blasts.now(level, 0));
        for (int i = 0; i < at.length; i++) {
            Debris d = new Debris();
            d.origin = at[i];
            b.debris.add(d);
            if (i >= room) {
                level.addDestroyBlockEffect(at[i], states[i]);
                continue;
            }
            d.state = states[i];
            d.blast = b;
            d.reach = (float) Math.min(1, center.distanceTo(Vec3.atCenterOf(at[i])) / b.reach);
            d.size = debrisSize(r);
            d.launch = Blasts.launchTime(d.reach, r);
        }
        // The rim sees every removed block as carved; then the crumbled ones (no state) leave.
        Rim.collect(level, b);
        b.debris.removeIf(d -> d.state == null);
        Blasts.Physics physics = new Blasts.Physics(level) {
            @Override
            AABB cell(int x, int y, int z) {
                return gone.contains(BlockPos.asLong(x, y, z)) ? NONE : super.cell(x, y, z);
            }
        };
        // The flying pieces are the first ones, in the explosion's order.
        double[] rest = new double[3];
        for (int i = 0; i < b.debris.size(); i++) {
            Debris d = b.debris.get(i);
            physics.bake(d, b, r);
            if (kept == null || kept[i] == null) continue;
            d.position(d.restT, rest);
            kept[i].rx = rest[0];
            kept[i].ry = rest[1];
            kept[i].rz = rest[2];
            kept[i].size = d.size;
        }
        b.lastPop = Blasts.popTimes(b.debris);
        return b;
    }

    /** Pieces of the live blasts that have not popped by tick now; a blast not drawn yet has all of its own. */
    private static int inFlight(float now) {
        int n = 0;
        for (Blast b : Blasts.blasts)
            for (Debris d : b.debris) if (Float.isNaN(b.t0) || now - b.t0 < d.popT + DebrisRenderer.POP) n++;
        return n;
    }

    /**
     * The bottom of the lowest solid block within 12 over the centre, passing the removed ones when
     * the blast has opened it; 12 over the centre when there is none.
     */
    private static double ceiling(ClientLevel level, Vec3 c, LongOpenHashSet gone, boolean open) {
        var p = new BlockPos.MutableBlockPos();
        for (int y = (int) Math.floor(c.y) + 1; y <= c.y + 12; y++) {
            p.set(c.x, y, c.z);
            if ((!open || !gone.contains(p.asLong())) && !level.getBlockState(p).getCollisionShape(level, p).isEmpty()) return y;
        }
        return c.y + 12;
    }
}
