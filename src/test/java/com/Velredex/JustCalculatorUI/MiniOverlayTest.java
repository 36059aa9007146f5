/*
 * Checks the mini panel that mirrors the calculator on container screens. A machine made from
 * twenty parts gives more rows than the panel shows at once. The test turns the panel on, edits
 * the amount through the panel, scrolls and drags its list, moves the panel and closes it with its
 * x.
 */
package com.Velredex.JustCalculatorUI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MiniOverlayTest extends ClientTestBase {
    @Test
    void theMiniPanelMirrorsTheCalculatorOnContainerScreens() {
        start("mini", false);
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            parts.add("minecraft:part" + i);
        }
        shapeless("machine", "minecraft:machine", 1, parts.toArray(new String[0]));
        joinWorld();
        freshCalculator();
        calculate("minecraft:machine", 1);
        // 289,42 turns the mini panel on, but the panel is not drawn on the calculator screen
        // itself.
        run("click 289 42");
        assertTrue(ClientHooks.isMiniOverlayEnabled());
        assertFalse(frame().contains("text \"x\" @101,13"));
        // E opens the inventory, where the panel shows the target and rows from part0 on, with
        // part16 out of view.
        run("key ESCAPE", "key E");
        String panel = frame();
        assertTrue(panel.contains("text \"x\" @101,13") && panel.contains("item minecraft:machine x1 @16,28")
                && panel.contains("item minecraft:part0 x1 @16,51") && !panel.contains("part16"), panel);

        // 54,36 is the panel's amount box.
        run("click 54 36", "key BACKSPACE", "type 7");
        assertEquals(7L, calculator().getAmountForMiniOverlay());
        // A digit typed over an inventory slot goes to the box; the slot keeps its stack.
        run("give minecraft:stick 1", "move 140 186", "key 2", "type 2", "key BACKSPACE");
        assertEquals("minecraft:stick", net.minecraftforge.registries.ForgeRegistries.ITEMS
                .getKey(client.minecraft.f_91074_.m_150109_().m_8020_(0).m_41720_()).toString());
        // Digits are added after the 7 until the box holds 8: 7 then 1234567 gives 71234567.
        run("type 123456789");
        assertEquals(71234567L, calculator().getAmountForMiniOverlay());
        // Delete empties the box, and an empty box counts as 1.
        run("key DELETE");
        assertEquals(1L, calculator().getAmountForMiniOverlay());
        // Enter ends editing, so the 5 never reaches the amount. The stored amount is 1, and the
        // two scrolls add 10 and 1 for 12.
        run("type 0", "key ENTER", "type 5", "scroll 54 36 1 shift", "scroll 54 36 1");
        assertEquals(12L, calculator().getAmountForMiniOverlay());
        assertTrue(frame().contains("text \"12\" @56,32"));

        // One notch down moves the list by four rows, so part4 is at the top; one part per machine
        // gives a total of 12.
        run("scroll 40 80 -1", "move 24 59");
        String scrolled = frame();
        assertTrue(scrolled.contains("item minecraft:part4 x1 @16,51") && scrolled.contains("tooltip \"Total: 12\""), scrolled);
        // Dragging the scrollbar at x 102 to the top shows part0 again; dragging it to the bottom
        // stops at part4, 20 parts less the 16 shown.
        run("drag 102 60 102 20");
        assertTrue(frame().contains("item minecraft:part0 x1 @16,51"));
        run("drag 102 60 102 100");
        assertTrue(frame().contains("item minecraft:part4 x1 @16,51"));

        // Dragging the title bar by 100,48 moves the close x from 101,13 to 201,61.
        run("drag 50 12 150 60");
        assertTrue(frame().contains("text \"x\" @201,61"));
        // Clicking the moved x turns the panel off and removes it from the frame.
        run("click 203 65");
        assertFalse(ClientHooks.isMiniOverlayEnabled());
        assertFalse(frame().contains("text \"x\""));
    }
}
