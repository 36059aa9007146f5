// Stand-in for Minecraft 1.20.1's Inventory (host API): 41 slots.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public final class Inventory {
    private final ItemStack[] slots = new ItemStack[41];

    public Inventory() {
        Arrays.fill(this.slots, ItemStack.f_41583_);
    }

    public int m_6643_() {
        return this.slots.length;
    }

    public ItemStack m_8020_(int index) {
        return this.slots[index];
    }

    public void m_6836_(int index, ItemStack stack) {
        this.slots[index] = stack;
    }

    /** Puts the stack into the first empty slots, at most a full stack in each; false when it does not fit. */
    public boolean add(ItemStack stack) {
        int left = stack.m_41613_();
        for (int i = 0; i < this.slots.length && left > 0; i++) {
            if (this.slots[i].m_41619_()) {
                int part = Math.min(left, stack.m_41741_());
                this.slots[i] = stack.m_255036_(part);
                left -= part;
            }
        }
        return left == 0;
    }
}
