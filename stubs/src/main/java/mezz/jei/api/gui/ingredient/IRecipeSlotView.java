// Stand-in for JEI 15's API (host API).
package mezz.jei.api.gui.ingredient;

import java.util.Optional;
import java.util.stream.Stream;

import mezz.jei.api.recipe.RecipeIngredientRole;

import net.minecraft.world.item.ItemStack;

public interface IRecipeSlotView {
    RecipeIngredientRole getRole();

    Optional<ItemStack> getDisplayedItemStack();

    Stream<ItemStack> getItemStacks();
}
