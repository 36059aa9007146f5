// Stand-in for Minecraft 1.20.1's Ingredient (host API): the item stacks one recipe slot accepts.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public final class Ingredient {
    public static final Ingredient EMPTY = new Ingredient(new ItemStack[0]);

    private final ItemStack[] items;

    public Ingredient(ItemStack[] items) {
        this.items = items;
    }

    public ItemStack[] m_43908_() {
        return this.items.clone();
    }

    public boolean m_43947_() {
        return this.items.length == 0;
    }
}
