// Stand-in for Minecraft 1.20.1's PoseStack (host API): a stack of 2D translate-and-scale poses.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public final class PoseStack {
    /** x offset, y offset, x scale, y scale. */
    private float[] current = {0F, 0F, 1F, 1F};
    private final Deque<float[]> saved = new ArrayDeque<>();

    public void m_85836_() {
        this.saved.push(this.current.clone());
    }

    public void m_85849_() {
        this.current = this.saved.pop();
    }

    public void m_252880_(float x, float y, float z) {
        this.current[0] += x * this.current[2];
        this.current[1] += y * this.current[3];
    }

    public void m_85841_(float x, float y, float z) {
        this.current[2] *= x;
        this.current[3] *= y;
    }

    public float x(float x) {
        return this.current[0] + x * this.current[2];
    }

    public float y(float y) {
        return this.current[1] + y * this.current[3];
    }

    public float scale() {
        return this.current[3];
    }
}
