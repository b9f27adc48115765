package net.minecraft.world.level.material;

/** Stand-in for the fluid in a block: some or none. */
public record FluidState(boolean fluid) {
    public boolean isEmpty() {
        return !fluid;
    }
}
