/*
 * Drives one shared client through whole calculator jobs: the target slot at 112,60, the amount
 * box at 177,43 and the row slots along y 90. The data pack is written once before the world is
 * joined and also holds two stick recipes and loop_a and loop_b, which craft each other. Before
 * every test the calculator is emptied and its amount set back to 1, so tests can run in any
 * order. Results are read from the rows string, the frame text and the history.
 */
package com.Velredex.JustCalculatorUI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import mezz.jei.gui.recipes.RecipesGui;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Setting the target, choosing recipes, the amount, expanding, uses, coming back from JEI, clearing. */
class CalculatorJobsTest extends ClientTestBase {
    @BeforeAll
    static void setUp() {
        // start must come first, because it deletes the game folder that the pack files below are
        // written into. joinWorld loads the pack, so every recipe and tag file has to exist before
        // it runs.
        start("jobs", false);
        pistonPack();
        // Two sticks can be made two ways: 4 from two bamboo here, or 16 from four planks on the
        // next line.
        shaped("stick", "minecraft:stick", 4, "#/#", "#", "minecraft:bamboo");
        shaped("stick_from_planks", "minecraft:stick", 16, "##/##", "#", "minecraft:oak_planks");
        // Each loop recipe makes one of the other item, so expanding either one leads back to
        // where it started.
        shapeless("loop_a", "minecraft:loop_a", 1, "minecraft:loop_b");
        shapeless("loop_b", "minecraft:loop_b", 1, "minecraft:loop_a");
        joinWorld();
    }

    @BeforeEach
    void reset() {
        // Clears the target, rows and recipe choices and sets the amount to 1, so no test sees
        // what an earlier one left.
        freshCalculator();
    }

    @Test
    void droppingAnItemFromJeiSetsTheTargetAndAsksForARecipe() {
        // 200,150 is outside the target slot, so the drop is ignored and the empty-slot hint
        // stays.
        run("jei-drag minecraft:piston 200 150");
        assertTrue(frame().contains("Drop an item from JEI here"));
        run("jei-drag minecraft:piston 112 60");
        String frame = frame();
        // The drop sets only the target, one piston drawn at 104,52; no recipe is chosen yet.
        assertTrue(frame.contains("item minecraft:piston x1 @104,52"), frame);
        assertTrue(frame.contains("Click the target to choose a recipe"), frame);
    }

    @Test
    void theTransferButtonFillsTheGridMergedAndLargestFirstAndRemembersIt() {
        run("jei-drag minecraft:piston 112 60", "move 112 60", "key R");
        assertTrue(frame().startsWith("screen: " + RecipesGui.class.getName()));
        run("jei-transfer 1");
        // Rows are merged and sorted by amount, largest first; the planks-tag row shows Birch
        // Planks and the iron forge tag shows Iron Ingot.
        assertEquals("Cobblestone 4, Birch Planks 3, Iron Ingot 1, Redstone 1", rows());
        assertEquals("minecraft:piston", net.minecraftforge.registries.ForgeRegistries.ITEMS
                .getKey(CalculatorHistory.entries().get(0).stack().m_41720_()).toString());
    }

    @Test
    void withoutARecipeIdFromJeiTheBestDirectRecipeIsPicked() {
        run("jei-drag minecraft:stick 112 60", "click 112 60");
        // A recipe that JEI cannot name: only its output reaches the importer.
        com.Velredex.JustCalculatorUI.jei.JeiRecipeImporter.importSelectedRecipe(null, calculator().getTargetForMiniOverlay());
        run("key ESCAPE");
        // For 1 stick the bamboo recipe overshoots by 3 and the planks recipe by 15, so bamboo
        // wins: one craft needs 2 bamboo.
        assertEquals("Bamboo 2", rows());
        run("click 177 43", "key BACKSPACE", "type 10");
        // For 10 sticks the bamboo recipe needs 3 crafts (rounded up), overshoots by 2 and uses 6
        // bamboo; one planks craft would overshoot by 6.
        assertEquals("Bamboo 6", rows());
    }

    @Test
    void typedDigitsAndTheWheelChangeTheAmountWithinItsBounds() {
        calculate("minecraft:piston", 1);
        // The box keeps at most 8 digits, so typing 123456789 leaves 12345678; at 4 cobblestone
        // per piston that is 49382712.
        run("click 177 43", "key BACKSPACE", "type 123456789");
        assertEquals(12345678L, calculator().getAmountForMiniOverlay());
        assertEquals("Cobblestone 49382712", rows().split(",")[0]);
        // Eight backspaces empty the box, and an empty amount counts as 1.
        run("key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE");
        assertEquals(1L, calculator().getAmountForMiniOverlay());
        // Shift-scroll adds 10 and a plain scroll adds 1, so 1+10+1 = 12 pistons: 48 cobblestone,
        // 36 planks, 12 iron and 12 redstone.
        run("scroll 177 43 1 shift", "scroll 177 43 1");
        assertEquals("Cobblestone 48, Birch Planks 36, Iron Ingot 12, Redstone 12", rows());
        // The first step goes from 12 down to 2; the second would go below zero, so it stops at
        // the floor of 1.
        run("scroll 177 43 -1 shift", "scroll 177 43 -1 shift");
        assertEquals(1L, calculator().getAmountForMiniOverlay());
        // 99999999 is the ceiling, so scrolling up from it changes nothing.
        run("key BACKSPACE", "type 99999999", "scroll 177 43 1");
        assertEquals(99999999L, calculator().getAmountForMiniOverlay());
    }

    @Test
    void expandingARowReplacesItByItsIngredientsAndFollowsTheAmount() {
        calculate("minecraft:piston", 1);
        // 172,90 is the fourth row, redstone. Clicking it opens JEI and leaves a pending selection
        // that the transfer uses up.
        run("click 172 90");
        assertTrue(com.Velredex.JustCalculatorUI.jei.JeiRecipeImporter.hasPendingSelection());
        run("jei-transfer 1");
        assertFalse(com.Velredex.JustCalculatorUI.jei.JeiRecipeImporter.hasPendingSelection());
        // One redstone takes one craft of the 9-from-a-block recipe, so 1 Redstone Block; the +
        // marks an imported row.
        assertEquals("Cobblestone 4, Birch Planks 3, Iron Ingot 1, Redstone Block 1+", rows());
        run("click 177 43", "key BACKSPACE", "type 10");
        // For 10 pistons, 10 redstone takes ceil(10/9) = 2 crafts, so the expansion follows the
        // amount.
        assertEquals("Cobblestone 40, Birch Planks 30, Iron Ingot 10, Redstone Block 2+", rows());
    }

    @Test
    void anAlternativeWithoutAComputableRecipeTakesJeisInputSlots() {
        calculate("minecraft:stick", 1);
        assertEquals("Bamboo 2", rows());
        run("jei-drag minecraft:piston 112 60", "click 112 60", "jei-transfer 1");
        // The planks row shows oak planks half of the time; its own item is birch planks.
        while ((net.minecraft.Util.m_137550_() / 700L) % 2L != 1L) {
            run("wait 50");
        }
        // 132,90 is the planks row. The oak_planks recipe taken from JEI does not make the row's
        // own item, so its input slots are copied: one log per plank.
        run("click 132 90", "jei-transfer 1");
        // Each plank becomes one oak log, with no rounding to 4 per craft; the imported row is
        // listed after the normal rows even though its amount is larger.
        assertEquals("Cobblestone 4, Iron Ingot 1, Redstone 1, Oak Log 3+", rows());
        run("click 177 43", "key BACKSPACE", "type 2");
        assertEquals("Cobblestone 8, Iron Ingot 2, Redstone 2, Oak Log 6+", rows());
    }

    @Test
    void aRecipeCycleEndsWhenTheLoopReturnsToItsOwnItem() {
        calculate("minecraft:loop_a", 1);
        assertEquals("Loop B 1", rows());
        run("click 112 90", "jei-transfer 1");
        run("click 177 43", "key BACKSPACE", "type 5");
        // loop_a needs loop_b, and loop_b's recipe needs loop_a, the target itself, so expansion
        // stops there: 5 targets need 5 Loop A.
        assertEquals("Loop A 5+", rows());
    }

    @Test
    void rightClickOrUShowsUsesAndClosingJeiBringsTheCalculatorBack() {
        calculate("minecraft:piston", 1);
        // The trailing 1 means a right-click. On the first row, cobblestone, it opens JEI's uses,
        // and the piston is among them.
        run("click 112 90 1");
        String uses = frame();
        assertTrue(uses.contains("Uses of Cobblestone") && uses.contains("minecraft:piston"), uses);
        run("key ESCAPE");
        // Leaving JEI brings back the same calculator screen instance, not the game view.
        assertEquals(calculator(), client.minecraft.f_91080_);
        run("move 112 60", "key U");
        assertTrue(frame().contains("Uses of Piston"));
    }

    @Test
    void rightClickOnTheTargetClearsTargetRowsAndRecipeChoices() {
        calculate("minecraft:piston", 1);
        // A right-click on the target clears the target, the rows and the recipe choices together.
        run("click 112 60 1");
        assertTrue(frame().contains("Drop an item from JEI here"));
        assertEquals("", rows());
        run("jei-drag minecraft:piston 112 60");
        // Dropping the piston again gives no rows, which shows the earlier recipe choice was
        // dropped and not reused.
        assertEquals("", rows());
    }
}
