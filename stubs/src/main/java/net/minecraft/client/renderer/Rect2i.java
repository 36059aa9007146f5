// Stand-in for Minecraft 1.20.1's Rect2i (host API).
package net.minecraft.client.renderer;

public final class Rect2i {
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public Rect2i(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int m_110085_() {
        return this.x;
    }

    public int m_110086_() {
        return this.y;
    }

    public int m_110090_() {
        return this.width;
    }

    public int m_110091_() {
        return this.height;
    }

    /**
     * Right and bottom edges fall outside here; Minecraft's Rect2i counts them inside.
     */
    public boolean contains(int px, int py) {
        return px >= this.x && px < this.x + this.width && py >= this.y && py < this.y + this.height;
    }
}
