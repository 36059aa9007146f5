// Stand-in for Minecraft 1.20.1's Item (host API): every item stacks to 64.
package net.minecraft.world.item;

public class Item {
    public int getMaxStackSize() {
        return 64;
    }
}
