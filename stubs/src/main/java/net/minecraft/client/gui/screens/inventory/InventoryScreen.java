// Stand-in for Minecraft 1.20.1's InventoryScreen (host API): the player's inventory, opened with E.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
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
        // Only the 36 main and hotbar slots are drawn; the game's screen also shows armour,
        // offhand, the crafting grid and the player.
        guiGraphics.m_280509_(this.f_97735_, this.f_97736_, this.f_97735_ + this.f_97726_, this.f_97736_ + this.f_97727_, 0xFFC6C6C6);
        // Main inventory in three rows, hotbar below, as in the game.
        for (int slot = 0; slot < 36; slot++) {
            int x = slotX(slot);
            int y = slotY(slot);
            guiGraphics.m_280509_(x - 1, y - 1, x + 17, y + 17, 0xFF8B8B8B);
            ItemStack stack = this.playerInventory.m_8020_(slot);
            guiGraphics.m_280480_(stack, x, y);
            guiGraphics.m_280370_(this.f_96547_, stack, x, y);
        }
    }

    /** The keys 1 to 9 swap the hovered slot with that hotbar slot, as in the game. */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        MouseHandler mouse = Minecraft.m_91087_().f_91067_;
        // Swaps slots directly on the fixed keys 1 to 9; the game uses the rebindable hotbar keys
        // and a swap click through the menu.
        for (int slot = 0; slot < 36 && keyCode >= 49 && keyCode <= 57; slot++) {
            if (mouse.guiX() >= slotX(slot) - 1 && mouse.guiX() < slotX(slot) + 17 && mouse.guiY() >= slotY(slot) - 1 && mouse.guiY() < slotY(slot) + 17) {
                ItemStack hovered = this.playerInventory.m_8020_(slot);
                this.playerInventory.m_6836_(slot, this.playerInventory.m_8020_(keyCode - 49));
                this.playerInventory.m_6836_(keyCode - 49, hovered);
                return true;
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    private int slotX(int slot) {
        return this.f_97735_ + 8 + (slot % 9) * 18;
    }

    private int slotY(int slot) {
        return this.f_97736_ + (slot < 9 ? 142 : 84 + (slot / 9 - 1) * 18);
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
