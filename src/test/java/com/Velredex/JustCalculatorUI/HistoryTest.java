/*
 * Tests the calculator history in two ways. The first test starts the client, runs two jobs
 * through the screen and restores the older one from its history slot. The second pushes entries
 * straight into CalculatorHistory to check its limit, its order and that each item has only one
 * entry.
 */
package com.Velredex.JustCalculatorUI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

class HistoryTest extends ClientTestBase {
    @Test
    void clickingAHistorySlotRestoresTargetAmountRowsAndRecipeChoices() {
        start("history", false);
        pistonPack();
        shaped("stick", "minecraft:stick", 4, "#/#", "#", "minecraft:bamboo");
        joinWorld();
        freshCalculator();
        // The amount is set to 2 before the piston job, so that job is stored with amount 2.
        run("click 177 43", "key BACKSPACE", "type 2");
        calculate("minecraft:piston", 1);
        // Expands the redstone row, so the stored job also holds a recipe choice.
        run("click 172 90", "jei-transfer 1");
        calculate("minecraft:stick", 1);
        String frame = frame();
        // History slots lie along y 204, newest first: the stick at 104, then the piston at 122.
        assertTrue(frame.contains("item minecraft:stick x1 @104,204") && frame.contains("item minecraft:piston x1 @122,204"), frame);
        // Restores the piston job with amount 2: 8 cobblestone, 6 planks and 2 iron, and its 2
        // redstone fit in one 9-from-a-block craft.
        run("click 130 212");
        assertEquals("Cobblestone 8, Birch Planks 6, Iron Ingot 2, Redstone Block 1+", rows());
        assertTrue(frame().contains("text \"2\" @151,39"));
        // Shift-scroll raises 2 to 12 pistons; 12 redstone needs 2 blocks, so the restored
        // expansion follows the amount.
        run("scroll 177 43 1 shift");
        assertEquals("Cobblestone 48, Birch Planks 36, Iron Ingot 12, Redstone Block 2+", rows());
    }

    @Test
    void historyKeepsTheNewestEightWithOneEntryPerItem() {
        for (int i = 0; i < 9; i++) {
            CalculatorHistory.push(stack("minecraft:item" + i), i + 1, List.of(), Map.of());
        }
        // item3 moves to the front with its new amount instead of getting a second entry.
        CalculatorHistory.push(stack("minecraft:item3"), 50, List.of(), Map.of());
        // An empty stack is never recorded.
        CalculatorHistory.push(ItemStack.f_41583_, 5, List.of(), Map.of());
        List<CalculatorHistory.Entry> entries = CalculatorHistory.entries();
        assertEquals(CalculatorHistory.LIMIT, entries.size());
        // The ninth push dropped item0, the oldest entry. Moving item3 to the front keeps eight
        // entries.
        assertEquals("[item3 50, item8 9, item7 8, item6 7, item5 6, item4 5, item2 3, item1 2]", entries.stream()
                .map(entry -> ForgeRegistries.ITEMS.getKey(entry.stack().m_41720_()).m_135815_() + " " + entry.amount()).toList().toString());
    }

    private static ItemStack stack(String id) {
        return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)));
    }
}
