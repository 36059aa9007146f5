// Stand-in for Minecraft 1.20.1's ItemStack (host API): an item, a count and an optional tag.
package net.minecraft.world.item;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(Items.f_41852_, 0);

    private final Item item;
    /**
     * The count is fixed once made; the game's stack changes its count in place through setCount,
     * grow and shrink.
     */
    private final int count;
    private CompoundTag tag;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean m_41619_() {
        return this == f_41583_ || this.item == Items.f_41852_ || this.count <= 0;
    }

    public ItemStack m_255036_(int count) {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(this.item, count);
        copy.tag = this.tag == null ? null : this.tag.copy();
        return copy;
    }

    public ItemStack m_41777_() {
        return m_255036_(this.count);
    }

    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : this.item;
    }

    public int m_41613_() {
        return m_41619_() ? 0 : this.count;
    }

    public CompoundTag m_41783_() {
        return this.tag;
    }

    public void setTag(CompoundTag tag) {
        this.tag = tag;
    }

    public int m_41741_() {
        return this.item.getMaxStackSize();
    }

    /** getHoverName: the id's path in title case, so minecraft:iron_ingot is "Iron Ingot". */
    public Component m_41786_() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this.item);
        return Component.literal(Arrays.stream(id.m_135815_().split("[_/]"))
                .map(word -> word.isEmpty() ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1))
                .collect(Collectors.joining(" ")));
    }

    /** getTags: the item tags that hold this stack's item. */
    public Stream<TagKey<Item>> m_204131_() {
        return ForgeRegistries.ITEMS.tagsOf(m_41720_()).stream().map(TagKey::new);
    }

    public static boolean m_150942_(ItemStack first, ItemStack second) {
        return first.m_41720_() == second.m_41720_() && Objects.equals(first.tag, second.tag);
    }

    /** of: a stack saved as {id, Count, tag}. */
    public static ItemStack m_41712_(CompoundTag saved) {
        if (!(saved.get("id") instanceof String id) || !(saved.get("Count") instanceof Number count)) {
            return f_41583_;
        }
        ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)), count.intValue());
        if (saved.get("tag") instanceof CompoundTag tag) {
            stack.setTag(tag.copy());
        }
        return stack.m_41619_() ? f_41583_ : stack;
    }

    public CompoundTag save() {
        // Count is stored as an int here, while the game saves it as a byte.
        CompoundTag saved = new CompoundTag().put("id", ForgeRegistries.ITEMS.getKey(this.item).toString()).put("Count", this.count);
        return this.tag == null ? saved : saved.put("tag", this.tag.copy());
    }
}
