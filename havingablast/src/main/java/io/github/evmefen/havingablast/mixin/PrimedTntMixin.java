/*
 * Gives every primed TNT entity its own TntTrack, feeds it at the end of each of the entity's
 * ticks, and forwards each TntMotion call to it, so code holding the entity as TntMotion can ask
 * for its fuse end, landing tick and fall speed. The track only holds real values once the entity
 * has ticked; before that, bang reads NaN and landTick is far in the past.
 */
package io.github.evmefen.havingablast.mixin;

import io.github.evmefen.havingablast.client.TntMotion;
import io.github.evmefen.havingablast.client.TntTrack;

import net.minecraft.world.entity.item.PrimedTnt;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Primed TNT keeps its motion tick by tick in a TntTrack and answers TntMotion from it. */
@Mixin(PrimedTnt.class)
abstract class PrimedTntMixin implements TntMotion {
    /**
     * Each entity instance gets its own track, created with the entity; Unique keeps the field
     * from clashing with PrimedTnt's own members.
     */
    @Unique
    private final TntTrack havingablast$track = new TntTrack();

    @Inject(method = "tick", at = @At("TAIL"))
    private void havingablast$tick(CallbackInfo ci) {
        // The double cast hands over the entity itself; the track reads its tick count, fuse,
        // positions and ground state after the game's tick has moved it.
        havingablast$track.tick((PrimedTnt) (Object) this);
    }

    /**
     * The TntMotion methods only delegate; seen and blockedAt also record ages inside the track,
     * so calling them changes what later calls return.
     */
    @Override
    public float havingablast$bang(float partial) {
        return havingablast$track.havingablast$bang(partial);
    }

    @Override
    public float havingablast$seen(float age) {
        return havingablast$track.havingablast$seen(age);
    }

    @Override
    public float havingablast$blockedAt(boolean blocked, float age) {
        return havingablast$track.havingablast$blockedAt(blocked, age);
    }

    @Override
    public float havingablast$dyPrev() {
        return havingablast$track.havingablast$dyPrev();
    }

    @Override
    public int havingablast$landTick() {
        return havingablast$track.havingablast$landTick();
    }

    @Override
    public float havingablast$impact() {
        return havingablast$track.havingablast$impact();
    }
}
