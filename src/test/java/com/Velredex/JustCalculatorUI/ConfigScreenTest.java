/*
 * Checks the config screen opened from the mods list: each button click writes the toml file at
 * once, Done at 160,176 keeps the values and Cancel at 264,176 writes the earlier ones back. It
 * also checks that the HUD position button inside the calculator saves through the same config
 * file.
 */
package com.Velredex.JustCalculatorUI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class ConfigScreenTest extends ClientTestBase {
    @Test
    void eachChangeIsSavedAtOnceDoneKeepsAndCancelRestores() throws IOException {
        // No config text is passed, so the file starts with default values.
        start("config", false);
        pistonPack();
        joinWorld();
        run("mods-config");
        assertTrue(frame().contains("text \"Just Calculator UI Settings\""));
        // Turns the HUD on; the file already holds the new value before Done is pressed.
        run("click 213 72");
        assertTrue(file().contains("overlayEnabled = true"));
        // Position, icons and style each move one step.
        run("click 213 96", "click 213 120", "click 213 144");
        assertEquals("HUD: On|HUD pos: Top Right|HUD icons: Off|HUD style: Owned/Required", buttons());
        assertTrue(file().contains("overlayEnabled = true") && file().contains("overlayPosition = \"TOP_RIGHT\"")
                && file().contains("overlayShowIcons = false") && file().contains("overlayStyle = \"OWNED_REQUIRED\""), file());
        // Cancel closes the screen and puts all four earlier values back in the file.
        run("click 264 176");
        assertEquals("screen: none", frame());
        assertTrue(file().contains("overlayEnabled = false") && file().contains("overlayPosition = \"TOP_LEFT\"")
                && file().contains("overlayShowIcons = true") && file().contains("overlayStyle = \"REQUIRED_ONLY\""), file());

        // The HUD toggle is kept by Done; the position change in the second session is undone by
        // Cancel.
        run("mods-config", "click 213 72", "click 160 176", "mods-config", "click 213 96", "click 264 176");
        assertTrue(Config.isHudOverlayEnabled() && file().contains("overlayEnabled = true"));
        assertEquals(Config.HudOverlayPosition.TOP_LEFT, Config.getHudOverlayPosition());

        // 271,195 is the calculator's HUD position button; two steps from TOP_LEFT reach FAR_RIGHT
        // and are written to the file.
        run("key U", "click 271 195", "click 271 195");
        assertEquals(Config.HudOverlayPosition.FAR_RIGHT, Config.getHudOverlayPosition());
        assertTrue(frame().contains("text \"HUD pos: Far Right\""));
        assertTrue(file().contains("overlayPosition = \"FAR_RIGHT\""), file());
    }

    private static String buttons() {
        // Each label line looks like text "HUD ..." @x,y. The substring removes the six-character
        // prefix and everything from the closing quote on.
        return String.join("|", frame().lines().filter(line -> line.startsWith("text \"HUD"))
                .map(line -> line.substring(6, line.indexOf("\" @"))).toList());
    }

    private static String file() {
        try {
            return Files.readString(gameDir.resolve("config/justcalculatorui-client.toml"));
        } catch (IOException exception) {
            throw new java.io.UncheckedIOException(exception);
        }
    }
}
