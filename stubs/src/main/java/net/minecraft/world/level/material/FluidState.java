package net.minecraft.world.level.material;

/** Stand-in for the fluid in a block: water, or none. */
public final class FluidState {
    private final boolean empty;

    public FluidState(boolean empty) {
        this.empty = empty;
    }

    public boolean isEmpty() {
        return empty;
    }
}
