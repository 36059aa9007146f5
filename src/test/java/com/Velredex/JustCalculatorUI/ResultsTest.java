/*
 * Loads the piston pack plus a shapeless machine recipe of sixty distinct parts, then drives the
 * calculator with scripted input and checks the drawn frame text for row tooltips, cycling
 * alternatives, k and m totals and a wheel-scrolled grid.
 */
package com.Velredex.JustCalculatorUI;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Tooltips, cycling alternatives, compact counts and scrolling the grid. */
class ResultsTest extends ClientTestBase {
    @BeforeAll
    static void setUp() {
        start("results", false);
        pistonPack();
        List<String> many = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            many.add("minecraft:part" + i);
        }
        shapeless("machine", "minecraft:machine", 1, many.toArray(new String[0]));
        joinWorld();
    }

    @Test
    void hoveringARowShowsNameTotalStacksAndAlternativesWhichCycle() {
        freshCalculator();
        calculate("minecraft:piston", 1);
        run("click 177 43", "key BACKSPACE", "type 50", "move 112 90");
        String frame = frame();
        // With 50 typed, 200 cobblestone is split into stacks of 64 as 3 x 64 + 8, that is 192 +
        // 8.
        assertTrue(frame.contains("tooltip \"Cobblestone\"") && frame.contains("tooltip \"Total: 200\"")
                && frame.contains("tooltip \"3 x 64 + 8\""), frame);
        assertFalse(frame.contains("Alternatives"));
        run("move 132 90");
        String first = frame();
        assertTrue(first.contains("tooltip \"Alternatives: 2\""), first);
        run("wait 650");
        String second = frame();
        // The != holds only when exactly one of the two frames shows this plank at 125,83, so the
        // 650 ms wait must have swapped the shown alternative.
        assertTrue(first.contains("item minecraft:birch_planks x1 @125,83") != second.contains("item minecraft:birch_planks x1 @125,83"));
        assertTrue(first.contains("item minecraft:oak_planks x1 @125,83") != second.contains("item minecraft:oak_planks x1 @125,83"));
    }

    @Test
    void countsShowCompactAndTheWheelScrollsAnOverflowingGrid() {
        freshCalculator();
        calculate("minecraft:piston", 1);
        run("click 177 43", "key BACKSPACE", "type 375");
        assertTrue(frame().contains("text \"1.5k\""));
        // Three backspaces clear 375, which gave 4 x 375 = 1500 shown as 1.5k; with 249900, 4 x
        // 249900 = 999600 rounds to 1m.
        run("key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "type 249900");
        assertTrue(frame().contains("text \"1m\"") && frame().contains("text \"750k\""));
        calculate("minecraft:machine", 1);
        assertTrue(frame().contains("item minecraft:part0 x1 @105,83"));
        run("scroll 200 120 -1");
        String scrolled = frame();
        assertTrue(scrolled.contains("item minecraft:part11 x1 @105,83") && scrolled.contains("item minecraft:part59 x1"), scrolled);
        // Landing back on part0 after one more notch down and one up holds only if that second
        // downward notch did not move past part11.
        run("scroll 200 120 -1", "scroll 200 120 1");
        assertTrue(frame().contains("item minecraft:part0 x1 @105,83"));
    }
}
