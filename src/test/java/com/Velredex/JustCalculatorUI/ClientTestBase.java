package com.Velredex.JustCalculatorUI;

import example.ExampleClient;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the example client once per test class (each class runs in its own JVM, as the game's
 * state is static) and drives it with the player's commands.
 */
public abstract class ClientTestBase {
    protected static ExampleClient client;
    protected static Path gameDir;

    /** Starts the client in a new game folder; with a config, that is written there first. */
    protected static void start(String name, boolean ipn, String... config) {
        gameDir = Path.of("target", "test-run", name);
        try (var old = Files.exists(gameDir) ? Files.walk(gameDir) : java.util.stream.Stream.<Path>empty()) {
            for (Path path : old.sorted(java.util.Comparator.reverseOrder()).toList()) {
                Files.delete(path);
            }
            for (String text : config) {
                Files.createDirectories(gameDir.resolve("config"));
                Files.writeString(gameDir.resolve("config/justcalculatorui-client.toml"), text);
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        client = new ExampleClient(gameDir, ipn);
    }

    /** Writes a data pack file, e.g. file("minecraft/recipes/stick.json", json) with ' for ". */
    protected static void file(String path, String json) {
        try {
            Path target = gameDir.resolve("pack/data").resolve(path);
            Files.createDirectories(target.getParent());
            Files.writeString(target, json.replace('\'', '"'));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    protected static void shaped(String id, String result, int count, String pattern, String... keys) {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i + 1 < keys.length; i += 2) {
            key.append(i == 0 ? "" : ",").append("'").append(keys[i]).append("':").append(ingredient(keys[i + 1]));
        }
        file("minecraft/recipes/" + id + ".json", "{'type':'minecraft:crafting_shaped','pattern':['" + pattern.replace("/", "','")
                + "'],'key':{" + key + "},'result':{'item':'" + result + "','count':" + count + "}}");
    }

    protected static void shapeless(String id, String result, int count, String... ingredients) {
        List<String> parts = new ArrayList<>();
        for (String ingredient : ingredients) {
            parts.add(ingredient(ingredient));
        }
        file("minecraft/recipes/" + id + ".json", "{'type':'minecraft:crafting_shapeless','ingredients':[" + String.join(",", parts)
                + "],'result':{'item':'" + result + "','count':" + count + "}}");
    }

    protected static void tag(String namespace, String path, String... values) {
        file(namespace + "/tags/items/" + path + ".json", "{'values':['" + String.join("','", values) + "']}");
    }

    private static String ingredient(String id) {
        return id.startsWith("#") ? "{'tag':'" + id.substring(1) + "'}" : "{'item':'" + id + "'}";
    }

    /** Runs the commands and returns what they printed. */
    protected static List<String> run(String... commands) {
        List<String> printed = new ArrayList<>();
        try {
            for (String command : commands) {
                printed.addAll(client.run(command));
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return printed;
    }

    /** The open screen's class and what the last frame drew. */
    protected static String frame() {
        return String.join("\n", run("print"));
    }

    protected static void joinWorld() {
        run("data " + gameDir.resolve("pack"));
    }

    /** A piston of 3 planks (tag), 4 cobblestone, 1 iron ingot (forge tag of two items) and 1 redstone. */
    protected static void pistonPack() {
        tag("minecraft", "planks", "minecraft:oak_planks", "minecraft:birch_planks");
        tag("forge", "ingots/iron", "minecraft:iron_ingot", "othermod:iron_ingot");
        shaped("piston", "minecraft:piston", 1, "TTT/#X#/#R#", "T", "#minecraft:planks", "#", "minecraft:cobblestone",
                "X", "#forge:ingots/iron", "R", "minecraft:redstone");
        shapeless("redstone", "minecraft:redstone", 9, "minecraft:redstone_block");
        shapeless("oak_planks", "minecraft:oak_planks", 4, "minecraft:oak_log");
    }

    /** Opens the calculator with nothing in it. */
    protected static void freshCalculator() {
        run("key ESCAPE", "key ESCAPE", "key U", "click 112 60 1");
        calculator().setAmountFromMiniOverlay(1L);
    }

    /** Drops the item on the target slot and takes JEI's n-th recipe for it. */
    protected static void calculate(String item, int recipe) {
        run("jei-drag " + item + " 112 60", "click 112 60", "jei-transfer " + recipe);
    }

    protected static CalculatorScreen calculator() {
        return ClientHooks.getLastCalculatorScreen();
    }

    /** The calculator's rows as "item amount" ("+" marks an imported row). */
    protected static String rows() {
        StringBuilder rows = new StringBuilder();
        for (CalculatorScreen.MaterialView row : calculator().getMaterialsForMiniOverlay()) {
            rows.append(rows.length() == 0 ? "" : ", ").append(row.stack().m_41786_().getString()).append(' ')
                    .append(row.amount()).append(row.tint() == 1 ? "+" : "");
        }
        return rows.toString();
    }
}
