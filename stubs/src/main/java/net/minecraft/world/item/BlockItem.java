// Stand-in for Minecraft 1.20.1's BlockItem (host API).
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block) {
        this.block = block;
    }

    public Block m_40614_() {
        return this.block;
    }

    /** getBlockEntityData: the stack tag's BlockEntityTag compound, or null. */
    public static CompoundTag m_186336_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.get("BlockEntityTag") instanceof CompoundTag data ? data : null;
    }
}
