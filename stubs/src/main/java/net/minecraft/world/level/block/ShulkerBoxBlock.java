// Stand-in for Minecraft 1.20.1's ShulkerBoxBlock (host API).
package net.minecraft.world.level.block;

public class ShulkerBoxBlock extends Block {
}
