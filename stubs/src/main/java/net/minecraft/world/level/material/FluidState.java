package net.minecraft.world.level.material;

/** Stand-in for the fluid in a block. The stand-in world holds no fluids. */
public final class FluidState {
    public boolean isEmpty() {
        return true;
    }
}
