// Stand-in for Minecraft 1.20.1's Recipe (host API).
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Only id, result and ingredients exist here; the game's Recipe also has matches and assemble.
 */
public interface Recipe<C> {
    ResourceLocation m_6423_();

    ItemStack m_8043_(RegistryAccess access);

    List<Ingredient> m_7527_();
}
