// Stand-in for Minecraft 1.20.1's Window (host API): an 854 x 480 window at GUI scale 2.
package com.mojang.blaze3d.platform;

public final class Window {
    public static final int WIDTH = 854;
    public static final int HEIGHT = 480;
    public static final int GUI_SCALE = 2;

    public int m_85445_() {
        return WIDTH / GUI_SCALE;
    }

    public int m_85446_() {
        return HEIGHT / GUI_SCALE;
    }

    public int m_85443_() {
        return WIDTH;
    }

    public int m_85444_() {
        return HEIGHT;
    }
}
