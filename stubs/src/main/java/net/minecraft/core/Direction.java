package net.minecraft.core;

/** Stand-in for the game's six directions, each with its unit step. */
public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    /** The three axes. */
    public enum Axis { X, Y, Z }

    final int dx, dy, dz;

    Direction(int dx, int dy, int dz) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    public int getStepX() {
        return dx;
    }

    public int getStepY() {
        return dy;
    }

    public int getStepZ() {
        return dz;
    }
}
