// Stand-in for JEI 15's recipes view (host program): lists the recipes of the level that make
// (OUTPUT) or use (INPUT) the focused item, each with a transfer button when a universal transfer
// handler fits the menu of the container screen it was opened over. Escape leaves no screen open.
package mezz.jei.gui.recipes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.transfer.IUniversalRecipeTransferHandler;
import mezz.jei.api.runtime.IRecipesGui;
import mezz.jei.library.runtime.JeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;

public final class RecipesGui extends Screen implements IRecipesGui {
    private static final int ROW_HEIGHT = 22;
    private static final int MAX_ROWS = 9;

    private final JeiRuntime runtime;
    private Screen parent;
    private ItemStack focused = ItemStack.f_41583_;
    private RecipeIngredientRole role = RecipeIngredientRole.OUTPUT;
    private List<Recipe<?>> recipes = List.of();

    public RecipesGui(JeiRuntime runtime) {
        super(Component.literal("Recipes"));
        this.runtime = runtime;
    }

    @Override
    public <V> void show(IFocus<V> focus) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Ingredients other than item stacks are ignored here, while JEI also shows recipes for
        // other ingredient types such as fluids.
        if (minecraft.f_91073_ == null || !(focus.getTypedValue().getIngredient() instanceof ItemStack stack)) {
            return;
        }
        if (minecraft.f_91080_ != this) {
            this.parent = minecraft.f_91080_;
        }
        this.focused = stack;
        this.role = focus.getRole();
        // Only the first nine matching recipes are kept and there is no paging, unlike JEI, which
        // spreads every matching recipe over pages grouped by category.
        this.recipes = minecraft.f_91073_.m_7465_().getRecipes().stream().filter(this::matches).limit(MAX_ROWS).toList();
        minecraft.m_91152_(this);
    }

    private boolean matches(Recipe<?> recipe) {
        if (this.role == RecipeIngredientRole.OUTPUT) {
            return recipe.m_8043_(RegistryAccess.f_243945_).m_41720_() == this.focused.m_41720_();
        }
        return recipe.m_7527_().stream().flatMap(ingredient -> Arrays.stream(ingredient.m_43908_()))
                .anyMatch(stack -> stack.m_41720_() == this.focused.m_41720_());
    }

    public List<Recipe<?>> recipes() {
        return this.recipes;
    }

    @Override
    protected void m_7856_() {
        if (handlersFor(menu()).isEmpty()) {
            return;
        }
        for (int i = 0; i < this.recipes.size(); i++) {
            int index = i;
            m_142416_(Button.m_253074_(Component.literal("+"), button -> transfer(index))
                    .m_252987_(this.f_96543_ - 40, 30 + i * ROW_HEIGHT, 12, 12).m_253136_());
        }
    }

    private AbstractContainerMenu menu() {
        return this.parent instanceof AbstractContainerScreen<?> screen ? screen.getMenu() : null;
    }

    private List<IUniversalRecipeTransferHandler<?>> handlersFor(AbstractContainerMenu menu) {
        return this.runtime.getTransferHandlers().stream().filter(handler -> handler.getContainerClass().isInstance(menu)).toList();
    }

    /** The transfer button of the recipe at index: each fitting handler checks, then transfers; then the view closes. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean transfer(int index) {
        AbstractContainerMenu menu = menu();
        List<IUniversalRecipeTransferHandler<?>> handlers = handlersFor(menu);
        if (index < 0 || index >= this.recipes.size() || handlers.isEmpty()) {
            return false;
        }
        Recipe<?> recipe = this.recipes.get(index);
        List<IRecipeSlotView> slots = new ArrayList<>();
        for (Ingredient ingredient : recipe.m_7527_()) {
            if (!ingredient.m_43947_()) {
                slots.add(new JeiRuntime.SlotView(RecipeIngredientRole.INPUT, List.of(ingredient.m_43908_())));
            }
        }
        slots.add(new JeiRuntime.SlotView(RecipeIngredientRole.OUTPUT, List.of(recipe.m_8043_(RegistryAccess.f_243945_))));
        IRecipeSlotsView slotsView = () -> slots;
        for (IUniversalRecipeTransferHandler handler : handlers) {
            // maxTransfer is always false in this stub, whereas JEI passes true when shift is held
            // on the transfer button.
            if (handler.transferRecipe(menu, recipe, slotsView, this.f_96541_.f_91074_, false, false) == null) {
                handler.transferRecipe(menu, recipe, slotsView, this.f_96541_.f_91074_, false, true);
            }
        }
        m_7379_();
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(guiGraphics);
        String heading = (this.role == RecipeIngredientRole.OUTPUT ? "Recipes for " : "Uses of ") + this.focused.m_41786_().getString();
        guiGraphics.m_280056_(this.f_96547_, heading, 20, 10, 0xFFFFFF, true);
        for (int i = 0; i < this.recipes.size(); i++) {
            Recipe<?> recipe = this.recipes.get(i);
            int y = 28 + i * ROW_HEIGHT;
            guiGraphics.m_280056_(this.f_96547_, (i + 1) + ".", 8, y + 4, 0xFFFFFF, true);
            int x = 24;
            for (Ingredient ingredient : recipe.m_7527_()) {
                if (!ingredient.m_43947_()) {
                    // Only the first stack of each ingredient is drawn, where JEI cycles through
                    // all of an ingredient's stacks.
                    guiGraphics.m_280480_(ingredient.m_43908_()[0], x, y);
                    x += 18;
                }
            }
            guiGraphics.m_280056_(this.f_96547_, "->", x + 4, y + 4, 0xFFFFFF, true);
            ItemStack result = recipe.m_8043_(RegistryAccess.f_243945_);
            guiGraphics.m_280480_(result, x + 20, y);
            guiGraphics.m_280370_(this.f_96547_, result, x + 20, y);
            guiGraphics.m_280056_(this.f_96547_, recipe.m_6423_().toString(), x + 42, y + 4, 0xA0A0A0, false);
        }
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }
}
