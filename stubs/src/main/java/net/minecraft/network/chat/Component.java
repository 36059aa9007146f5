// Stand-in for Minecraft 1.20.1's Component (host API): literal or translatable text, resolved
// against the en_us language files of Minecraft and the loaded mods.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class Component {
    private static final Map<String, String> LANGUAGE = new HashMap<>(Map.of("gui.done", "Done", "gui.cancel", "Cancel"));

    private final String literal;
    private final String key;
    private final Object[] args;

    private Component(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    /** Reads assets/NAMESPACE/lang/en_us.json from the class path, as the game does for each mod. */
    public static void loadLanguage(String namespace) {
        // Only en_us is read into one shared map, and a later call overrides keys it shares with
        // an earlier one; the game instead loads the language the player has chosen.
        try (InputStream in = Component.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
            if (in != null) {
                Map<String, String> entries = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                        new TypeToken<Map<String, String>>() { }.getType());
                LANGUAGE.putAll(entries);
            }
        } catch (java.io.IOException exception) {
            throw new java.io.UncheckedIOException(exception);
        }
    }

    public static Component literal(String text) {
        return new Component(text, null, new Object[0]);
    }

    public static Component m_237115_(String key) {
        return new Component(null, key, new Object[0]);
    }

    public static Component m_237110_(String key, Object... args) {
        return new Component(null, key, args);
    }

    public static Component m_237119_() {
        return literal("");
    }

    public String getString() {
        if (this.key == null) {
            return this.literal;
        }
        String template = LANGUAGE.getOrDefault(this.key, this.key);
        Object[] shown = new Object[this.args.length];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = this.args[i] instanceof Component component ? component.getString() : String.valueOf(this.args[i]);
        }
        // Every argument becomes a string before String.format, so a template with %d or a similar
        // conversion throws here; the game parses only %s and %n$s itself instead of calling
        // String.format.
        return String.format(Locale.ROOT, template, shown);
    }

    @Override
    public String toString() {
        return getString();
    }
}
