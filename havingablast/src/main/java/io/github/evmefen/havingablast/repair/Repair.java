package io.github.evmefen.havingablast.repair;

import io.github.evmefen.havingablast.Config;
import io.github.evmefen.havingablast.client.BlastClient;
import io.github.evmefen.havingablast.client.Rebuild;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.entity.vehicle.MinecartTNT;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** How fast blast holes rebuild, and the singleplayer world's holes, rebuilt on the server's tick. */
public final class Repair {
    /** A hole up to this many blocks rebuilds at the base pace; about one TNT crater. */
    private static final int SMALL = 100;
    /** Blocks a tick at 100 %: a small hole in about 40 ticks (2 s). */
    private static final float BASE = SMALL / 40f;

    /** The holes waiting for their rebuild or rebuilding; only the server's thread touches them. */
    private static final List<Hole> holes = new ArrayList<>();

    private Repair() {}

    /**
     * Blocks rebuilt per tick for a hole of {@code blocks} at {@code speedPercent}. Past a small hole
     * the pace grows with the square root of the size, so a hole four times as big takes twice as
     * long, not four times.
     */
    public static float perTick(int blocks, int speedPercent) {
        return BASE * (float) Math.sqrt(Math.max(1f, blocks / (float) SMALL)) * speedPercent / 100f;
    }

    /**
     * The order a hole around {@code c} rebuilds in: lowest layer first, then by negated squared
     * horizontal distance from the centre, so the farthest blocks come first.
     */
    public static Comparator<BlockPos> order(Vec3 c) {
        return Comparator.comparingInt((BlockPos p) -> p.getY())
            .thenComparingDouble(p -> -((p.getX() + 0.5 - c.x) * (p.getX() + 0.5 - c.x)
                + (p.getZ() + 0.5 - c.z) * (p.getZ() + 0.5 - c.z)));
    }

    /**
     * An explosion about to remove its blocks: in the singleplayer world, with the setting for its
     * source on, they are kept for the rebuild. Gives each block's record in the list's order (null
     * for air), where the client marks where its piece comes to rest; null when none are kept.
     */
    public static Rebuild.Blown[] explosion(ServerExplosion e, ExplosionDamageCalculator calculator, List<BlockPos> blocks) {
        Entity by = e.getDirectSourceEntity();
        if (!singleplayer(e.level()) || !repairs(by, e.getDamageSource(), calculator)) return null;
        Hole h = new Hole(e.level(), e.center(), by, by == null || by instanceof LargeFireball);
        Rebuild.Blown[] kept = new Rebuild.Blown[blocks.size()];
        for (int i = 0; i < kept.length; i++) kept[i] = h.keep(blocks.get(i));
        holes.add(h);
        return kept;
    }

    /** A block the wither is about to break when hurt: kept, with the others it breaks that tick, while its setting is on. */
    public static void broken(ServerLevel level, BlockPos pos, Entity by) {
        if (!singleplayer(level) || !Config.get().witherRepair) return;
        Hole last = holes.isEmpty() ? null : holes.get(holes.size() - 1);
        if (last == null || last.by != by || last.when != level.getGameTime()) holes.add(last = new Hole(level, by.position(), by, false));
        last.keep(pos);
    }

    /** Whether the setting for a blast from this source is on; false for a source that no setting names. */
    static boolean repairs(Entity by, DamageSource damage, ExplosionDamageCalculator calculator) {
        Config c = Config.get();
        if (by instanceof PrimedTnt || by instanceof MinecartTNT) return c.tntRepair;
        if (by instanceof Creeper) return c.creeperRepair;
        if (by instanceof EndCrystal) return c.crystalRepair;
        if (by instanceof LargeFireball) return c.fireballRepair;
        if (by instanceof WitherBoss || by instanceof WitherSkull) return c.witherRepair;
        // A bed and a respawn anchor go off with no entity and the same damage; only the anchor
        // brings its own calculator.
        if (by == null && damage != null && "badRespawnPoint".equals(damage.getMsgId()))
            return calculator.getClass() == ExplosionDamageCalculator.class ? c.bedRepair : c.anchorRepair;
        return false;
    }

    private static boolean singleplayer(ServerLevel level) {
        return level.getServer() == Minecraft.getInstance().getSingleplayerServer();
    }

    /** The server's tick: the holes that are due rebuild; those of another server are dropped. */
    public static void tick(MinecraftServer server) {
        holes.removeIf(h -> h.level.getServer() != server || h.tick());
    }

    /** One hole: its blocks, and from its start the order and tick each goes back in. */
    private static final class Hole {
        final ServerLevel level;
        final Vec3 center;
        final Entity by;
        /** The tick of the blast, and the tick its rebuild starts. */
        final long when, start;
        /** A ghast fireball's, a bed's or an anchor's: the fire its blast set in its cells is put out. */
        final boolean fire;
        final List<Rebuild.Blown> blocks = new ArrayList<>();
        /** From the start: the tick each block is set down, -1 once it is back or its cell was taken. */
        long[] lands;
        float perTick;
        int next;
        RandomSource r;

        Hole(ServerLevel level, Vec3 center, Entity by, boolean fire) {
            this.level = level;
            this.center = center;
            this.by = by;
            this.fire = fire;
            when = level.getGameTime();
            start = when + Config.get().repairDelaySeconds * 20L;
        }

        Rebuild.Blown keep(BlockPos p) {
            BlockState s = level.getBlockState(p);
            if (s.isAir()) return null;
            Rebuild.Blown b = new Rebuild.Blown(s, p.asLong());
            blocks.add(b);
            return b;
        }

        /** Sets off and sets down what is due; true once every block is back or left. */
        boolean tick() {
            long now = level.getGameTime();
            if (now < start) return false;
            if (lands == null) {
                blocks.sort(Comparator.comparing(b -> BlockPos.of(b.pos), order(center)));
                lands = new long[blocks.size()];
                perTick = perTick(blocks.size(), Config.get().repairSpeed);
                r = RandomSource.create(when ^ 0x4dL);
            }
            for (; next < blocks.size() && start + (long) (next / perTick) <= now; next++) {
                Rebuild.Blown b = blocks.get(next);
                lands[next] = now;
                if (!empty(BlockPos.of(b.pos))) lands[next] = -1;
                else if (BlastClient.visuals() && Config.get().repairAnimation) {
                    Rebuild.Flyer f = Rebuild.plan(BlockPos.of(b.pos), null, Float.NaN, b, r);
                    lands[next] += (long) Math.ceil(f.dur + Rebuild.SQUASH);
                    Rebuild.fly(f);
                }
            }
            boolean done = next == blocks.size();
            for (int i = 0; i < next; i++) {
                if (lands[i] < 0) continue;
                if (lands[i] > now) done = false;
                else {
                    BlockPos p = BlockPos.of(blocks.get(i).pos);
                    if (empty(p)) level.setBlockAndUpdate(p, blocks.get(i).state);
                    lands[i] = -1;
                }
            }
            return done;
        }

        private boolean empty(BlockPos p) {
            BlockState s = level.getBlockState(p);
            return s.isAir() || fire && s.getBlock() == Blocks.FIRE;
        }
    }
}
