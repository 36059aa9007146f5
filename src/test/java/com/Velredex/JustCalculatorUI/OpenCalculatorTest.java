/*
 * Checks that U opens the calculator when no screen is open, and that the target and amount
 * survive closing and reopening. The open screen is the instance ClientHooks remembers.
 */
package com.Velredex.JustCalculatorUI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OpenCalculatorTest extends ClientTestBase {
    @BeforeAll
    static void setUp() {
        start("open", false);
        shaped("stick", "minecraft:stick", 4, "#/#", "#", "minecraft:oak_planks");
        joinWorld();
    }

    @Test
    void pressingUWithNoScreenOpenOpensTheCalculatorAndKeepsItsInputs() {
        assertTrue(frame().startsWith("screen: none"));
        run("key U");
        assertTrue(frame().startsWith("screen: " + CalculatorScreen.class.getName()));
        // Sets a stick target and an amount of 12, then closes the calculator with Escape.
        run("jei-drag minecraft:stick 112 60", "click 177 43", "key BACKSPACE", "type 12", "key ESCAPE");
        assertTrue(frame().startsWith("screen: none"));
        run("key U");
        String reopened = frame();
        assertTrue(reopened.contains("item minecraft:stick x1 @104,52"), reopened);
        assertTrue(reopened.contains("text \"12\" @151,39"), reopened);
        // The reopened screen is the same instance ClientHooks keeps, which is why the inputs are
        // still there.
        assertEquals(client.minecraft.f_91080_, ClientHooks.getLastCalculatorScreen());
    }
}
