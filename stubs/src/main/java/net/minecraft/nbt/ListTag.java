// Stand-in for Minecraft 1.20.1's ListTag (host API): a list of NBT values, printed as SNBT.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.stream.Collectors;

public final class ListTag extends ArrayList<Object> {
    /** getCompound(index): the compound there, or an empty one. */
    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < size() && get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    static Object copyValue(Object value) {
        if (value instanceof CompoundTag tag) {
            return tag.copy();
        }
        if (value instanceof ListTag list) {
            ListTag copy = new ListTag();
            list.forEach(element -> copy.add(copyValue(element)));
            return copy;
        }
        return value;
    }

    @Override
    public String toString() {
        return stream().map(CompoundTag::snbt).collect(Collectors.joining(",", "[", "]"));
    }
}
