package com.Velredex.JustCalculatorUI;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Client-only menu behind the calculator screen: it has no slots and no menu type, so it never
 * reaches a server.
 */
public final class CalculatorMenu extends AbstractContainerMenu {
	public CalculatorMenu(int containerId) {
		super(null, containerId);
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
