package io.github.evmefen.havingablast.mixin;

import io.github.evmefen.havingablast.client.BlastClient;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.particles.ParticleOptions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** The particle the client adds for an explosion goes through BlastClient, which keeps the game's cloud out beside the mod's boom. */
@Mixin(ClientPacketListener.class)
abstract class ClientPacketListenerMixin {
    @Redirect(method = "handleExplosion", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/multiplayer/ClientLevel;"
            + "addParticle(Lnet/minecraft/core/particles/ParticleOptions;DDDDDD)V"))
    private void havingablast$cloud(ClientLevel level, ParticleOptions particle, double x, double y, double z,
            double vx, double vy, double vz) {
        BlastClient.explosionParticle(level, particle, x, y, z, vx, vy, vz);
    }
}
