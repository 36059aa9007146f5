/*
 * Runs a job of 375 pistons and checks the HUD that shows its materials. The HUD is first checked
 * at the top left, then after one position step at the right side. Last comes the owned/required
 * style without icons, which counts matching items in the inventory, including the contents of
 * shulker boxes and boxes inside them. Each line is coloured by whether its need is met, and the
 * colour is read from pixels in the last frame.
 */
package com.Velredex.JustCalculatorUI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

class HudTest extends ClientTestBase {
    @Test
    void theHudListsTheMaterialsWhereConfiguredCountingShulkerContents() {
        start("hud", false);
        pistonPack();
        joinWorld();
        freshCalculator();
        calculate("minecraft:piston", 1);
        // 375 pistons need 1500 cobblestone and 1125 planks, shown as 1.5k and 1.1k. The HUD
        // appears after the click at 289,60 and Escape.
        run("click 177 43", "key BACKSPACE", "type 375", "click 289 60", "key ESCAPE");
        String topLeft = frame();
        assertTrue(topLeft.contains("item minecraft:cobblestone x1 @12,13") && topLeft.contains("text \"Cobblestone x1.5k\" @26,14"), topLeft);

        run("key U", "click 271 195", "key ESCAPE");
        // The expected x is worked out from the width of the longest line, Birch Planks x1.1k,
        // placed against the right side.
        assertTrue(frame().contains("text \"Cobblestone x1.5k\" @"
                + (427 - 6 - (6 * 2 + 10 + 4 + 6 * "Birch Planks x1.1k".length()) + 26) + ",14"), frame());

        // Two boxes of 10 cobblestone and 1 inner box of 2 birch planks, 3 cobblestone beside them.
        run("give minecraft:cobblestone 3", "give minecraft:redstone 375");
        ItemStack inner = box(stack("minecraft:birch_planks", 2));
        ItemStack outer = box(stack("minecraft:cobblestone", 10), inner);
        client.minecraft.f_91074_.m_150109_().add(outer.m_255036_(2));
        // Five position steps, then icons and style, then Done: the lines sit at x 12 with no item
        // icons and use the owned/required style.
        run("mods-config", "click 213 96", "click 213 96", "click 213 96", "click 213 96", "click 213 96",
                "click 213 120", "click 213 144", "click 160 176");
        String owned = frame();
        // Rows are 12 apart from y 14, and iron takes y 38, so redstone is at 50.
        assertTrue(owned.contains("text \"Cobblestone 23/1.5k\" @12,14") && owned.contains("text \"Birch Planks 4/1.1k\" @12,26")
                && owned.contains("text \"Redstone 375/375\" @12,50") && !owned.contains("item "), owned);
        // Cobblestone is short and redstone is covered, so their lines are drawn in the two
        // different colours.
        assertEquals(0xFFFF6B6B, pixelColorAt(client.minecraft.lastFrame(), 12, 14));
        assertEquals(0xFFECECEC, pixelColorAt(client.minecraft.lastFrame(), 12, 50));
    }

    private static ItemStack stack(String id, int count) {
        return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)), count);
    }

    private static ItemStack box(ItemStack... contents) {
        ListTag items = new ListTag();
        for (ItemStack content : contents) {
            items.add(content.save());
        }
        ItemStack box = stack("minecraft:shulker_box", 1);
        // The contents are stored under BlockEntityTag.Items, which is where the owned count found
        // them.
        box.setTag(new CompoundTag().put("BlockEntityTag", new CompoundTag().put("Items", items)));
        return box;
    }

    /** The colour of the text drawn in the line at this GUI position. */
    private static int pixelColorAt(BufferedImage image, int x, int y) {
        // The GUI position is doubled to get image pixels, and a 60 by 16 window is searched. It
        // returns 0 when neither colour is found.
        for (int px = x * 2; px < x * 2 + 60; px++) {
            for (int py = y * 2; py < y * 2 + 16; py++) {
                int rgb = image.getRGB(px, py);
                if (rgb == 0xFFFF6B6B || rgb == 0xFFECECEC) {
                    return rgb;
                }
            }
        }
        return 0;
    }
}
