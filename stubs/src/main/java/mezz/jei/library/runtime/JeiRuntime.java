// Stand-in for JEI 15's runtime (host program): takes a plugin's registrations, holds JEI's key
// mappings (its defaults: show recipe on R and left click, show uses on U and right click), drops
// ingredients dragged from its list on ghost-ingredient targets, and owns the recipes view.
package mezz.jei.library.runtime;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.transfer.IUniversalRecipeTransferHandler;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.runtime.IJeiKeyMapping;
import mezz.jei.api.runtime.IJeiKeyMappings;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.gui.recipes.RecipesGui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public final class JeiRuntime implements IJeiRuntime, IJeiHelpers, IFocusFactory, IJeiKeyMappings,
        IGuiHandlerRegistration, IRecipeTransferRegistration {
    private final List<Map.Entry<Class<?>, IGhostIngredientHandler<?>>> ghostHandlers = new ArrayList<>();
    private final List<IUniversalRecipeTransferHandler<?>> transferHandlers = new ArrayList<>();
    private final KeyMapping showRecipe = new KeyMapping(InputConstants.Type.KEYSYM.m_84895_(82), InputConstants.Type.MOUSE.m_84895_(0));
    private final KeyMapping showUses = new KeyMapping(InputConstants.Type.KEYSYM.m_84895_(85), InputConstants.Type.MOUSE.m_84895_(1));
    private final RecipesGui recipesGui = new RecipesGui(this);

    @Override
    public <T extends Screen> void addGhostIngredientHandler(Class<T> guiClass, IGhostIngredientHandler<T> handler) {
        this.ghostHandlers.add(Map.entry(guiClass, handler));
    }

    @Override
    public <C extends AbstractContainerMenu> void addUniversalRecipeTransferHandler(IUniversalRecipeTransferHandler<C> handler) {
        this.transferHandlers.add(handler);
    }

    public List<IUniversalRecipeTransferHandler<?>> getTransferHandlers() {
        return this.transferHandlers;
    }

    @Override
    public KeyMapping getShowRecipe() {
        return this.showRecipe;
    }

    @Override
    public KeyMapping getShowUses() {
        return this.showUses;
    }

    @Override
    public IJeiKeyMappings getKeyMappings() {
        return this;
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return this;
    }

    @Override
    public IFocusFactory getFocusFactory() {
        return this;
    }

    @Override
    public RecipesGui getRecipesGui() {
        return this.recipesGui;
    }

    @Override
    public <V> IFocus<V> createFocus(RecipeIngredientRole role, IIngredientType<V> ingredientType, V ingredient) {
        return new Focus<>(role, new TypedIngredient<>(ingredientType, ingredient));
    }

    /** Drags a stack from the ingredient list and drops it on the open screen's target under the point. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean dropIngredient(ItemStack stack, double x, double y) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        for (Map.Entry<Class<?>, IGhostIngredientHandler<?>> entry : this.ghostHandlers) {
            if (!entry.getKey().isInstance(screen)) {
                continue;
            }
            IGhostIngredientHandler handler = entry.getValue();
            List<IGhostIngredientHandler.Target<ItemStack>> targets = handler.getTargetsTyped(screen, new TypedIngredient<>(VanillaTypes.ITEM_STACK, stack), true);
            Optional<IGhostIngredientHandler.Target<ItemStack>> hit = targets.stream()
                    .filter(target -> target.getArea().contains((int) x, (int) y)).findFirst();
            hit.ifPresent(target -> target.accept(stack.m_41777_()));
            handler.onComplete();
            if (hit.isPresent()) {
                return true;
            }
        }
        return false;
    }

    /** A JEI key binding: active and matching for any of its keys. */
    public static final class KeyMapping implements IJeiKeyMapping {
        private List<InputConstants.Key> keys;

        KeyMapping(InputConstants.Key... keys) {
            this.keys = List.of(keys);
        }

        public void rebind(InputConstants.Key... keys) {
            this.keys = List.of(keys);
        }

        @Override
        public boolean isActiveAndMatches(InputConstants.Key key) {
            // Only list membership is checked here, unlike JEI, whose mappings also weigh key
            // modifiers and whether the binding is active in the current context.
            return this.keys.contains(key);
        }
    }

    record TypedIngredient<T>(IIngredientType<T> type, T ingredient) implements ITypedIngredient<T> {
        @Override
        public IIngredientType<T> getType() {
            return this.type;
        }

        @Override
        public T getIngredient() {
            return this.ingredient;
        }
    }

    record Focus<V>(RecipeIngredientRole role, ITypedIngredient<V> typedValue) implements IFocus<V> {
        @Override
        public ITypedIngredient<V> getTypedValue() {
            return this.typedValue;
        }

        @Override
        public RecipeIngredientRole getRole() {
            return this.role;
        }
    }

    /** One slot of a recipe layout; the first stack is the one displayed. */
    public record SlotView(RecipeIngredientRole role, List<ItemStack> stacks) implements IRecipeSlotView {
        @Override
        public RecipeIngredientRole getRole() {
            return this.role;
        }

        @Override
        public Optional<ItemStack> getDisplayedItemStack() {
            return this.stacks.stream().findFirst();
        }

        @Override
        public Stream<ItemStack> getItemStacks() {
            return this.stacks.stream();
        }
    }
}
