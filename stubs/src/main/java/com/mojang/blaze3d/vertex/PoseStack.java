package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Stand-in for the game's pose stack: a stack of position and normal matrices on JOML. */
public class PoseStack {
    /** One entry: the position matrix and the matrix for normals. */
    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() {
            return pose;
        }

        /** A normal turned by the pose and normalised, written into out. */
        public Vector3f transformNormal(float x, float y, float z, Vector3f out) {
            return normal.transform(out.set(x, y, z)).normalize();
        }
    }

    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public Pose last() {
        return stack.peek();
    }

    public void pushPose() {
        stack.push(new Pose(new Matrix4f(last().pose), new Matrix3f(last().normal)));
    }

    public void popPose() {
        stack.pop();
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void translate(float x, float y, float z) {
        last().pose.translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        last().pose.scale(x, y, z);
        // Normals take the inverse scale; a flip in sign is kept.
        last().normal.scale(1 / x, 1 / y, 1 / z);
    }

    public void rotateAround(Quaternionf q, float x, float y, float z) {
        last().pose.rotateAround(q, x, y, z);
        last().normal.rotate(q);
    }
}
