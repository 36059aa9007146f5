// Stand-in for Minecraft 1.20.1's Level (host API): the joined world's recipes.
package net.minecraft.world.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.crafting.RecipeManager;

public class Level {
    private final RecipeManager recipeManager = new RecipeManager();

    public RecipeManager m_7465_() {
        return this.recipeManager;
    }

    public RegistryAccess m_9598_() {
        return RegistryAccess.f_243945_;
    }
}
