// Stand-in for Forge 47's ForgeRegistries (host API): an item registry that creates an item for any
// id it is asked for, and holds the item tags of the joined world.
package net.minecraftforge.registries;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.ShulkerBoxBlock;

public final class ForgeRegistries {
    public static final ItemRegistry ITEMS = new ItemRegistry();

    private ForgeRegistries() {
    }

    public static final class ItemRegistry {
        private final Map<ResourceLocation, Item> byId = new HashMap<>();
        private final Map<Item, ResourceLocation> ids = new HashMap<>();
        private final Map<ResourceLocation, Set<Item>> tags = new HashMap<>();

        public synchronized Item getValue(ResourceLocation id) {
            return this.byId.computeIfAbsent(id, key -> {
                // Any id yields a new item here, while Forge's item registry returns its default
                // item, air, for an id it does not know.
                Item item = key.m_135815_().endsWith("shulker_box") ? new BlockItem(new ShulkerBoxBlock()) : new Item();
                this.ids.put(item, key);
                return item;
            });
        }

        public synchronized ResourceLocation getKey(Item item) {
            return this.ids.get(item);
        }

        public synchronized void setTags(Map<ResourceLocation, Set<Item>> itemTags) {
            this.tags.clear();
            this.tags.putAll(itemTags);
        }

        public synchronized Set<Item> getTag(ResourceLocation tag) {
            return this.tags.getOrDefault(tag, new LinkedHashSet<>());
        }

        public synchronized Set<ResourceLocation> tagsOf(Item item) {
            Set<ResourceLocation> found = new TreeSet<>();
            this.tags.forEach((tag, items) -> {
                if (items.contains(item)) {
                    found.add(tag);
                }
            });
            return found;
        }
    }
}
