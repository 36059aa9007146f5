// Stand-in for Minecraft 1.20.1's KeyMapping (host API): a named key that counts its presses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name;
    private final InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.key = InputConstants.Type.KEYSYM.m_84895_(keyCode);
    }

    public String getName() {
        return this.name;
    }

    public InputConstants.Key getKey() {
        return this.key;
    }

    public void click() {
        this.clickCount++;
    }

    /** consumeClick: true once for each queued press. */
    public boolean m_90859_() {
        if (this.clickCount == 0) {
            return false;
        }
        this.clickCount--;
        return true;
    }
}
