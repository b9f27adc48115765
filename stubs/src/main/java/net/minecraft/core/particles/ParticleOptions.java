package net.minecraft.core.particles;

/** Stand-in for a particle the game can show, with its options. */
public interface ParticleOptions {
}
