package io.github.evmefen.havingablast.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Quaternionf;

/** Repaired blocks flying home: from where their piece came to rest, in an arc, landing with a squash. */
public final class Rebuild {
    /** Ticks of the squash after landing; the block then stands still (PvBlast's dur + 3). */
    public static final float SQUASH = 3;
    /** The flights home in the world, drawn by the world pass; only the client's thread touches it. */
    static final List<Flyer> flying = new ArrayList<>();

    private Rebuild() {}

    /** A block the blast removed, its state and packed position, and where its piece came to rest. */
    public static final class Blown {
        public final BlockState state;
        public final long pos;
        /** The resting piece's centre; by default the middle of the block's own cell. */
        double rx, ry, rz;
        /** The resting piece's edge in blocks. */
        float size = 0.6f;

        public Blown(BlockState state, long pos) {
            this.state = state;
            this.pos = pos;
            rx = BlockPos.getX(pos) + 0.5;
            ry = BlockPos.getY(pos) + 0.5;
            rz = BlockPos.getZ(pos) + 0.5;
        }
    }

    /** One planned flight home. */
    public static final class Flyer {
        /** Ticks in the air, until it lands in its cell. */
        public float dur;
        /** The tick it sets off on the clock that draws it; NaN in the world until the first pass that sees it. */
        float start;
        BlockState state;
        /** From the resting piece's bottom centre to the cell's bottom centre, over a peak. */
        double fx, fy, fz, tx, ty, tz, peak;
        /** Its edge at the start, and the half turns it makes on the way. */
        float size, turns;
    }

    /**
     * Plans the flight of {@code b} home to {@code target}, setting off at {@code start}: the farther,
     * the longer and the higher. {@code level} is not used.
     */
    public static Flyer plan(BlockPos target, ClientLevel level, float start, Blown b, RandomSource r) {
        Flyer f = new Flyer();
        f.start = start;
        f.state = b.state;
        f.fx = b.rx;
        f.fy = b.ry - b.size / 2;
        f.fz = b.rz;
        f.tx = target.getX() + 0.5;
        f.ty = target.getY();
        f.tz = target.getZ() + 0.5;
        f.size = b.size;
        double dist = Math.sqrt((f.tx - f.fx) * (f.tx - f.fx) + (f.ty - f.fy) * (f.ty - f.fy) + (f.tz - f.fz) * (f.tz - f.fz));
        f.peak = Math.max(f.fy, f.ty) + 1 + dist * 0.3;
        f.dur = (float) (8 + Math.min(12, dist * 1.5) + r.nextFloat() * 2);
        f.turns = (r.nextFloat() - 0.5f) * 2;
        return f;
    }

    /** Hands a flight in the world to the client's thread, which draws it. */
    public static void fly(Flyer f) {
        Minecraft.getInstance().execute(() -> flying.add(f));
    }

    /**
     * The pose of a flyer t ticks after it sets off, relative to the camera at (cx, cy, cz), for a
     * unit cube: in the air until dur, growing back to a whole block and turning into place, then a
     * squash over the 3 ticks after landing.
     */
    static void pose(Flyer f, float t, double cx, double cy, double cz, PoseStack ps) {
        float u = Anticipation.clamp01(t / f.dur), land = t - f.dur;
        // Straight over the ground, and up through the peak: the parabola from fy to ty that tops
        // out at peak when u is m.
        double a = Math.sqrt(f.peak - f.fy), c = Math.sqrt(f.peak - f.ty), m = a / (a + c);
        double y = f.peak - (a + c) * (a + c) * (u - m) * (u - m);
        ps.translate(f.fx + (f.tx - f.fx) * u - cx, y - cy, f.fz + (f.tz - f.fz) * u - cz);
        ps.rotateAround(new Quaternionf().rotationY(f.turns * (float) Math.PI * (1 - Boom.smooth(u))), 0, 0, 0);
        float grow = f.size + (1 - f.size) * Boom.smooth(u), squash = land > 0 && land < SQUASH ? 0.25f * (float) Math.sin(Math.PI * land / SQUASH) : 0;
        ps.scale(grow * (1 + squash / 2), grow * (1 - squash), grow * (1 + squash / 2));
        ps.translate(-0.5f, 0f, -0.5f);
    }
}
