// Stand-in for Minecraft 1.20.1's RecipeManager (host API): loads a data pack folder in Minecraft's
// JSON layout, data/NS/tags/items/*.json and data/NS/recipes/*.json of the types crafting_shaped,
// crafting_shapeless and smelting.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class RecipeManager {
    private final Map<ResourceLocation, Recipe<?>> recipes = new TreeMap<>();

    public Optional<? extends Recipe<?>> m_44043_(ResourceLocation id) {
        return Optional.ofNullable(this.recipes.get(id));
    }

    public Stream<ResourceLocation> m_44073_() {
        return this.recipes.keySet().stream();
    }

    public List<Recipe<?>> getRecipes() {
        return List.copyOf(this.recipes.values());
    }

    /** Loads the tags, then the recipes, of the data pack at packDir (or of its data folder). */
    public void load(Path packDir) {
        // Only this one folder is read, while the game merges tags and recipes from every enabled
        // data pack.
        Path data = Files.isDirectory(packDir.resolve("data")) ? packDir.resolve("data") : packDir;
        Map<ResourceLocation, JsonObject> tagFiles = readAll(data, "tags/items");
        Map<ResourceLocation, Set<Item>> tags = new HashMap<>();
        tagFiles.keySet().forEach(tag -> resolveTag(tag, tagFiles, tags, new LinkedHashSet<>()));
        ForgeRegistries.ITEMS.setTags(tags);
        this.recipes.clear();
        readAll(data, "recipes").forEach((id, json) -> parseRecipe(id, json).ifPresent(recipe -> this.recipes.put(id, recipe)));
    }

    private static Map<ResourceLocation, JsonObject> readAll(Path data, String kind) {
        Map<ResourceLocation, JsonObject> found = new TreeMap<>();
        try (Stream<Path> namespaces = Files.list(data)) {
            for (Path namespace : namespaces.toList()) {
                Path root = namespace.resolve(kind);
                if (!Files.isDirectory(root)) {
                    continue;
                }
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : files.filter(path -> path.toString().endsWith(".json")).toList()) {
                        String path = root.relativize(file).toString().replace('\\', '/');
                        found.put(new ResourceLocation(namespace.getFileName().toString(), path.substring(0, path.length() - 5)),
                                JsonParser.parseString(Files.readString(file)).getAsJsonObject());
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return found;
    }

    private static Set<Item> resolveTag(ResourceLocation tag, Map<ResourceLocation, JsonObject> files,
                                        Map<ResourceLocation, Set<Item>> resolved, Set<ResourceLocation> visiting) {
        // A referenced tag with no file, or one still being resolved, adds no items. The file's
        // replace field and the required flag on object entries are not read here, though the game
        // honours both.
        if (resolved.containsKey(tag) || !files.containsKey(tag) || !visiting.add(tag)) {
            return resolved.getOrDefault(tag, Set.of());
        }
        Set<Item> items = new LinkedHashSet<>();
        for (JsonElement value : files.get(tag).getAsJsonArray("values")) {
            String id = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
            if (id.startsWith("#")) {
                items.addAll(resolveTag(new ResourceLocation(id.substring(1)), files, resolved, visiting));
            } else {
                items.add(ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)));
            }
        }
        resolved.put(tag, items);
        return items;
    }

    private static Optional<Recipe<?>> parseRecipe(ResourceLocation id, JsonObject json) {
        String type = json.get("type").getAsString();
        List<Ingredient> ingredients = new ArrayList<>();
        switch (type) {
            case "minecraft:crafting_shaped" -> {
                JsonObject key = json.getAsJsonObject("key");
                for (JsonElement row : json.getAsJsonArray("pattern")) {
                    for (char symbol : row.getAsString().toCharArray()) {
                        // Every pattern cell, blank rows and columns included, becomes a slot. The
                        // game's shaped recipe trims blank edge rows and columns and records a
                        // width and height, which this flat list lacks.
                        ingredients.add(symbol == ' ' ? Ingredient.EMPTY : parseIngredient(key.get(String.valueOf(symbol))));
                    }
                }
            }
            case "minecraft:crafting_shapeless" -> json.getAsJsonArray("ingredients").forEach(element -> ingredients.add(parseIngredient(element)));
            case "minecraft:smelting" -> ingredients.add(parseIngredient(json.get("ingredient")));
            // Other recipe types are skipped without error, while the game also loads blasting,
            // smoking, campfire, stonecutting and smithing recipes.
            default -> {
                return Optional.empty();
            }
        }
        JsonElement result = json.get("result");
        ItemStack output = result.isJsonPrimitive()
                ? new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(result.getAsString())))
                : new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(result.getAsJsonObject().get("item").getAsString())),
                        result.getAsJsonObject().has("count") ? result.getAsJsonObject().get("count").getAsInt() : 1);
        return Optional.of(new LoadedRecipe(id, List.copyOf(ingredients), output));
    }

    private static Ingredient parseIngredient(JsonElement json) {
        List<ItemStack> stacks = new ArrayList<>();
        List<JsonElement> options = new ArrayList<>();
        if (json.isJsonArray()) {
            json.getAsJsonArray().forEach(options::add);
        } else {
            options.add(json);
        }
        for (JsonElement option : options) {
            JsonObject object = option.getAsJsonObject();
            if (object.has("tag")) {
                ForgeRegistries.ITEMS.getTag(new ResourceLocation(object.get("tag").getAsString())).forEach(item -> stacks.add(new ItemStack(item)));
            } else {
                stacks.add(new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(object.get("item").getAsString()))));
            }
        }
        return new Ingredient(stacks.toArray(new ItemStack[0]));
    }

    /** A recipe read from JSON: its slots in order (empty ones for blank pattern cells) and its result. */
    public record LoadedRecipe(ResourceLocation id, List<Ingredient> ingredients, ItemStack result) implements Recipe<Object> {
        @Override
        public ResourceLocation m_6423_() {
            return this.id;
        }

        @Override
        public ItemStack m_8043_(RegistryAccess access) {
            return this.result.m_41777_();
        }

        @Override
        public List<Ingredient> m_7527_() {
            return this.ingredients;
        }
    }
}
