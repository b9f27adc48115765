package io.github.evmefen.havingablast.client;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_1011;
import net.minecraft.class_1087;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_761;
import net.minecraft.class_765;
import net.minecraft.class_777;

/**
 * Client-side calls whose signatures differ between game versions, kept in one place.
 */
public final class Compat {

    private Compat() {}

    /** Reads the render target and hands the image to {@code then}. */
    public static void screenshot(class_276 target, Consumer<class_1011> then) {
        // then runs before this method returns.
        then.accept(class_318.method_1663(target));
    }

    /** Packed world light at {@code pos}. */
    static int worldLight(class_638 level, class_2338 pos) {
        return class_761.method_23794(level, pos);
    }

    /** Replaces the block light of a packed light value, keeping its sky light. */
    static int withBlock(int baked, int block) {
        // method_23687 takes block light first and sky light second.
        return class_765.method_23687(block, class_765.method_24187(baked));
    }

    /** Renders {@code geo} under the current pose into the buffer for {@code type}. */
    static void geometry(class_4597 buffers, class_4587 ps, class_1921 type, Geo geo) {
        geo.render(ps.method_23760(), buffers.getBuffer(type));
    }

    /** Every quad of one block state's model, culled faces and unculled, with a fixed seed. */
    static void quads(class_2680 state, List<class_777> out) {
        class_1087 model = class_310.method_1551().method_1541().method_3349(state);
        // The same seed every call makes models with random variants yield the same quads each
        // time.
        class_5819 random = class_5819.method_43049(42L);
        // Appends to out without clearing it: six faces first, then the null-direction quads.
        for (class_2350 dir : class_2350.values()) out.addAll(model.method_4707(state, dir, random));
        out.addAll(model.method_4707(state, null, random));
    }

    interface Geo {
        void render(class_4587.class_4665 pose, class_4588 vc);
    }
}
