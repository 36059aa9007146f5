// Stand-in for Minecraft 1.20.1's InventoryScreen (host API): the player's inventory, opened with E.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class InventoryScreen extends AbstractContainerScreen<InventoryScreen.InventoryMenu> {
    public InventoryScreen(Player player) {
        super(new InventoryMenu(), player.m_150109_(), Component.literal("Crafting"));
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        guiGraphics.m_280509_(this.f_97735_, this.f_97736_, this.f_97735_ + this.f_97726_, this.f_97736_ + this.f_97727_, 0xFFC6C6C6);
        // Main inventory in three rows, hotbar below, as in the game.
        for (int slot = 0; slot < 36; slot++) {
            int x = this.f_97735_ + 8 + (slot % 9) * 18;
            int y = this.f_97736_ + (slot < 9 ? 142 : 84 + (slot / 9 - 1) * 18);
            guiGraphics.m_280509_(x - 1, y - 1, x + 17, y + 17, 0xFF8B8B8B);
            ItemStack stack = this.playerInventory.m_8020_(slot);
            guiGraphics.m_280480_(stack, x, y);
            guiGraphics.m_280370_(this.f_96547_, stack, x, y);
        }
    }

    public static final class InventoryMenu extends AbstractContainerMenu {
        public InventoryMenu() {
            super(null, 0);
        }

        @Override
        public boolean m_6875_(Player player) {
            return true;
        }

        @Override
        public ItemStack m_7648_(Player player, int index) {
            return ItemStack.f_41583_;
        }
    }
}
