// Stand-in for Minecraft 1.20.1's Player (host API).
package net.minecraft.world.entity.player;

import net.minecraft.world.level.Level;

public class Player {
    private final Level level;
    private final Inventory inventory = new Inventory();

    /**
     * The game's Player also needs a position, rotation and profile; this stub takes only the
     * level.
     */
    public Player(Level level) {
        this.level = level;
    }

    public Level m_9236_() {
        return this.level;
    }

    public Inventory m_150109_() {
        return this.inventory;
    }
}
