// Stand-in for Forge 47's ForgeConfigSpec (host API): values defined under sections, loaded from and
// saved to a TOML file through night-config; like Forge's autosave file config, a value that is set is written at once.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedFileConfig file;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
        this.values.forEach(value -> value.spec = this);
    }

    /** Reads the file; values that are missing or unreadable take their defaults, and the file is written back. */
    public void load(Path path) {
        try {
            Files.createDirectories(path.getParent());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        this.file = CommentedFileConfig.builder(path, TomlFormat.instance()).sync().preserveInsertionOrder().build();
        this.file.load();
        for (ConfigValue<?> value : this.values) {
            value.read(this.file.get(value.path));
            this.file.setComment(value.path, value.comment);
        }
        save();
    }

    /** Writes the current values to the file. */
    public void save() {
        if (this.file == null) {
            return;
        }
        for (ConfigValue<?> value : this.values) {
            this.file.set(value.path, value.stored());
        }
        this.file.save();
    }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder push(String name) {
            this.section.add(name);
            return this;
        }

        public Builder pop() {
            this.section.remove(this.section.size() - 1);
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), this.comment, defaultValue));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue) {
            return add(new EnumValue<>(path(name), this.comment, defaultValue));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(this.values);
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(this.section);
            // The name is kept as one key here, while Forge's define splits a dotted name into
            // nested sections.
            path.add(name);
            return path;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            this.values.add(value);
            this.comment = null;
            return value;
        }
    }

    public abstract static class ConfigValue<T> {
        private final List<String> path;
        private final String comment;
        private final T defaultValue;
        private T value;
        private ForgeConfigSpec spec;

        ConfigValue(List<String> path, String comment, T defaultValue) {
            this.path = path;
            this.comment = comment == null ? null : " " + comment;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        public T get() {
            return this.value;
        }

        /** Sets the value and writes the file, as Forge's autosave config does. */
        public void set(T value) {
            this.value = value;
            this.spec.save();
        }

        void read(Object raw) {
            T parsed = parse(raw);
            this.value = parsed == null ? this.defaultValue : parsed;
        }

        abstract T parse(Object raw);

        Object stored() {
            return this.value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, String comment, boolean defaultValue) {
            super(path, comment, defaultValue);
        }

        @Override
        Boolean parse(Object raw) {
            return raw instanceof Boolean flag ? flag : null;
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(List<String> path, String comment, E defaultValue) {
            super(path, comment, defaultValue);
        }

        @Override
        E parse(Object raw) {
            E[] constants = get().getDeclaringClass().getEnumConstants();
            for (E constant : constants) {
                // The stored name must match exactly, case included, while Forge's defineEnum by
                // default accepts a name in any case.
                if (constant.name().equals(raw)) {
                    return constant;
                }
            }
            return null;
        }

        @Override
        Object stored() {
            return get().name();
        }
    }
}
