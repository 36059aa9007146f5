// Stand-in for Minecraft 1.20.1's CompoundTag (host API): a map of strings, numbers, compounds and
// lists, printed as SNBT.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public final class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public CompoundTag put(String key, Object value) {
        this.values.put(key, value);
        return this;
    }

    public Object get(String key) {
        return this.values.get(key);
    }

    /** contains(key, type): 9 is a list, 10 a compound, 8 a string, 3 a number. */
    public boolean m_128425_(String key, int type) {
        return typeOf(this.values.get(key)) == type;
    }

    /** getList(key, elementType): the list if it holds that element type, else an empty list. */
    public ListTag m_128437_(String key, int elementType) {
        if (this.values.get(key) instanceof ListTag list && list.stream().allMatch(value -> typeOf(value) == elementType)) {
            return list;
        }
        return new ListTag();
    }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        this.values.forEach((key, value) -> copy.put(key, ListTag.copyValue(value)));
        return copy;
    }

    static int typeOf(Object value) {
        if (value instanceof ListTag) {
            return 9;
        }
        if (value instanceof CompoundTag) {
            return 10;
        }
        if (value instanceof String) {
            return 8;
        }
        return value instanceof Number ? 3 : 0;
    }

    static String snbt(Object value) {
        return value instanceof String text ? "\"" + text.replace("\"", "\\\"") + "\"" : String.valueOf(value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && tag.values.equals(this.values);
    }

    @Override
    public int hashCode() {
        return this.values.hashCode();
    }

    @Override
    public String toString() {
        return this.values.entrySet().stream()
                .map(entry -> entry.getKey() + ":" + snbt(entry.getValue()))
                .collect(Collectors.joining(",", "{", "}"));
    }
}
