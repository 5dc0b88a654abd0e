// Stand-in for Mojang's PoseStack (the game is not served by any registry).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

/** A stack of transforms; GuiGraphics applies the top one's translation. */
public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(new Matrix4f()));
    }

    public void pushPose() {
        stack.push(new Pose(new Matrix4f(stack.peek().pose())));
    }

    public void popPose() {
        if (stack.size() == 1) {
            throw new IllegalStateException("popPose without pushPose");
        }
        stack.pop();
    }

    public void translate(float x, float y, float z) {
        stack.peek().pose().translate(x, y, z);
    }

    public Pose last() {
        return stack.peek();
    }

    /** One entry of the stack. */
    public static final class Pose {
        private final Matrix4f pose;

        Pose(Matrix4f pose) {
            this.pose = pose;
        }

        public Matrix4f pose() {
            return pose;
        }
    }
}
