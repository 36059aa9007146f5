// Stand-in for Minecraft 1.20.1's MenuType (host API).
package net.minecraft.world.inventory;

public final class MenuType<T extends AbstractContainerMenu> {
}
