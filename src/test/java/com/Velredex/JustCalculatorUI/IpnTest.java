/*
 * Starts the client with Inventory Profiles Next loaded. It checks that the mod writes an
 * integration hint naming the calculator screen class, and that the library's global input
 * handlers are removed while the calculator is open and put back when it closes.
 */
package com.Velredex.JustCalculatorUI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.anti_ad.mc.common.input.GlobalInputHandler;
import org.junit.jupiter.api.Test;

class IpnTest extends ClientTestBase {
    @Test
    void ipnGetsItsHintAndItsHandlersStepAsideWhileTheCalculatorIsOpen() throws IOException {
        start("ipn", true);
        pistonPack();
        joinWorld();
        Path hint = gameDir.resolve("config/inventoryprofilesnext/integrationHints/justcalculatorui_calculator_screen.json");
        // The hint is keyed by the calculator screen's fully qualified class name.
        assertTrue(Files.readString(hint).contains("\"" + CalculatorScreen.class.getName() + "\": {"));
        assertEquals("[InputHandler] [CancellableInputHandler]", handlers());
        run("key U", "wait 0");
        // Both handler lists are empty while the calculator is open.
        assertEquals("[] []", handlers());
        run("key ESCAPE");
        // Closing the calculator puts back the same handler of each kind.
        assertEquals("[InputHandler] [CancellableInputHandler]", handlers());
    }

    private static String handlers() {
        return GlobalInputHandler.INSTANCE.handlers() + " " + GlobalInputHandler.INSTANCE.cancellableHandlers();
    }
}
