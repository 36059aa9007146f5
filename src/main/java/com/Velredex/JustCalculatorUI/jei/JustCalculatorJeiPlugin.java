/*
 * Connects the calculator to JEI so that items and recipes can be picked in JEI and sent into the
 * calculator. JEI's runtime is handed to JeiRuntimeBridge when it becomes available and cleared
 * when it goes away. A ghost-ingredient handler lets item stacks dragged from JEI onto
 * CalculatorScreen be passed to its importItemFromJei. A universal recipe transfer handler, active
 * while a CalculatorMenu is open, collects a recipe id, one output stack and per-slot input
 * requirements. It passes them to JeiRecipeImporter.importSelectedRecipe, but only on a real
 * transfer and never during JEI's preview call.
 */
package com.Velredex.JustCalculatorUI.jei;

import com.Velredex.JustCalculatorUI.Calculator;
import com.Velredex.JustCalculatorUI.CalculatorMenu;
import com.Velredex.JustCalculatorUI.CalculatorScreen;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IUniversalRecipeTransferHandler;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * JEI finds and instantiates this class through the JeiPlugin annotation, then calls the
 * overridden registration and runtime hooks below.
 */
@JeiPlugin
public final class JustCalculatorJeiPlugin implements IModPlugin {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Namespaced id that JEI uses to tell this plugin apart from others; getPluginUid returns this
     * same instance each time.
     */
    private static final ResourceLocation PLUGIN_UID = new ResourceLocation(
        "justcalculatorui",
        "jei_plugin"
    );

    @Override
    public ResourceLocation getPluginUid() {
        return PLUGIN_UID;
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        // Stored so code outside this plugin can reach the runtime; onRuntimeUnavailable clears it
        // again, so holders must expect it to be absent.
        JeiRuntimeBridge.setRuntime(jeiRuntime);
        LOGGER.info("[JCU][JEI-PLUGIN] runtime available");
    }

    @Override
    public void onRuntimeUnavailable() {
        JeiRuntimeBridge.clearRuntime();
        LOGGER.info("[JCU][JEI-PLUGIN] runtime unavailable");
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // Registered only for CalculatorScreen, so ghost drop targets appear on no other screen.
        registration.addGhostIngredientHandler(CalculatorScreen.class, new GhostIngredientHandler());
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        // A universal handler is offered for recipes of every category; getContainerClass limits
        // it to CalculatorMenu containers.
        registration.addUniversalRecipeTransferHandler(new CalculatorRecipeTransferHandler());
    }

    private static final class GhostIngredientHandler implements IGhostIngredientHandler<CalculatorScreen> {

        @Override
        public <I> List<Target<I>> getTargetsTyped(CalculatorScreen screen, ITypedIngredient<I> ingredient, boolean doStart) {
            // Ingredients that are not item stacks get no targets, so JEI shows no drop area for
            // them on this screen.
            if (ingredient.getType() != VanillaTypes.ITEM_STACK) {
                return List.of();
            }

            I value = ingredient.getIngredient();
            if (!(value instanceof ItemStack stack) || stack.m_41619_()) {
                return List.of();
            }

            // The rectangle is read once per call and captured, so the target reports this same
            // area for as long as JEI holds it.
            Rect2i area = screen.getJeiDropArea();
            Target<I> target = new Target<>() {
                @Override
                public Rect2i getArea() {
                    return area;
                }

                @Override
                public void accept(I accepted) {
                    // The dropped value arrives separately from the one checked above, so it is
                    // tested again before reaching the screen.
                    if (!(accepted instanceof ItemStack acceptedStack) || acceptedStack.m_41619_()) {
                        return;
                    }
                    screen.importItemFromJei(acceptedStack);
                }
            };

            return List.of(target);
        }

        @Override
        public void onComplete() {
            // no-op
        }
    }

    private static final class CalculatorRecipeTransferHandler implements IUniversalRecipeTransferHandler<CalculatorMenu> {

        @Override
        public Class<? extends CalculatorMenu> getContainerClass() {
            return CalculatorMenu.class;
        }

        @Override
        public Optional<MenuType<CalculatorMenu>> getMenuType() {
            // No menu type is given, so JEI matches this handler by container class alone.
            return Optional.empty();
        }

        @Override
        @SuppressWarnings("deprecation")
        public IRecipeTransferError transferRecipe(
            CalculatorMenu container,
            Object recipe,
            IRecipeSlotsView recipeSlots,
            Player player,
            boolean maxTransfer,
            boolean doTransfer
        ) {
            // These three extractions run before the doTransfer check, so JEI's preview calls also
            // pay for them even though only the real transfer uses the results.
            ResourceLocation recipeId = extractRecipeId(recipe);
            ItemStack output = extractOutput(recipe, recipeSlots, player);
            List<Calculator.Requirement> jeiInputRequirements = extractJeiInputRequirements(recipeSlots);

            // Returning null tells JEI there is no transfer error, so the transfer button stays
            // usable; during the preview the only side effect is the log line below.
            if (!doTransfer) {
                if (JeiRecipeImporter.hasPendingSelection()) {
                    LOGGER.info(
                        "[JCU][JEI-PLUGIN] transferRecipe preview: recipeId={}, pending=true",
                        recipeId == null ? "null" : recipeId
                    );
                }
                return null;
            }

            LOGGER.info(
                "[JCU][JEI-PLUGIN] transferRecipe doTransfer: recipeType={}, recipeId={}, output={}",
                recipe == null ? "null" : recipe.getClass().getName(),
                recipeId == null ? "null" : recipeId,
                describe(output)
            );

            // recipeId may be null and output may be empty here; the importer
            // receives them unchanged.
            JeiRecipeImporter.importSelectedRecipe(recipeId, output, jeiInputRequirements);
            return null;
        }

        /**
         * Recipe instances answer through m_6423_; any other object is probed for a public
         * no-argument getId. A return value that is not a ResourceLocation, or any reflective
         * failure, gives null.
         */
        private ResourceLocation extractRecipeId(Object recipe) {
            if (recipe instanceof Recipe<?> mcRecipe) {
                return mcRecipe.m_6423_();
            }

            if (recipe == null) {
                return null;
            }

            try {
                // getMethod sees public methods only, including inherited ones, so a non-public
                // getId is not found and the catch returns null.
                Method method = recipe.getClass().getMethod("getId");
                Object value = method.invoke(recipe);
                if (value instanceof ResourceLocation id) {
                    return id;
                }
                return null;
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }

        /**
         * Slot contents take priority over the recipe object; an empty stack is returned when
         * neither yields a non-empty one.
         */
        private ItemStack extractOutput(Object recipe, IRecipeSlotsView recipeSlots, Player player) {
            ItemStack fromSlots = extractOutputFromSlots(recipeSlots);
            if (!fromSlots.m_41619_()) {
                return fromSlots;
            }

            ItemStack fromRecipe = extractOutputFromRecipe(recipe, player);
            if (!fromRecipe.m_41619_()) {
                return fromRecipe;
            }

            return ItemStack.f_41583_;
        }

        private ItemStack extractOutputFromSlots(IRecipeSlotsView recipeSlots) {
            if (recipeSlots == null) {
                return ItemStack.f_41583_;
            }

            // The first OUTPUT slot holding a usable stack wins. Within a slot the displayed stack
            // is preferred over the first listed one, and the result is copied with a count of 1.
            for (IRecipeSlotView slotView : recipeSlots.getSlotViews()) {
                // Inputs and catalysts are skipped here; they are collected separately by
                // extractJeiInputRequirements.
                if (slotView.getRole() != RecipeIngredientRole.OUTPUT) {
                    continue;
                }

                Optional<ItemStack> displayed = slotView.getDisplayedItemStack();
                if (displayed.isPresent() && !displayed.get().m_41619_()) {
                    return displayed.get().m_255036_(1);
                }

                Optional<ItemStack> fallback = slotView.getItemStacks().findFirst();
                if (fallback.isPresent() && !fallback.get().m_41619_()) {
                    return fallback.get().m_255036_(1);
                }
            }

            return ItemStack.f_41583_;
        }

        /**
         * Builds one Requirement per INPUT or CATALYST slot that yields a usable stack, in slot
         * order. Slots with nothing usable are left out, and the returned list cannot be modified.
         */
        private List<Calculator.Requirement> extractJeiInputRequirements(IRecipeSlotsView recipeSlots) {
            if (recipeSlots == null) {
                return List.of();
            }

            List<Calculator.Requirement> result = new ArrayList<>();
            for (IRecipeSlotView slotView : recipeSlots.getSlotViews()) {
                RecipeIngredientRole role = slotView.getRole();
                if (role != RecipeIngredientRole.INPUT && role != RecipeIngredientRole.CATALYST) {
                    continue;
                }

                // Keyed by stackMergeKey in insertion order, so repeated entries collapse to the
                // first one seen. For example, a slot listing oak, birch, oak planks keeps two
                // alternatives: oak, then birch.
                Map<String, ItemStack> uniqueAlternatives = new LinkedHashMap<>();
                slotView.getItemStacks()
                    .filter(stack -> stack != null && !stack.m_41619_())
                    .forEach(stack -> uniqueAlternatives.putIfAbsent(stackMergeKey(stack), stack.m_255036_(1)));

                ItemStack displayed = slotView.getDisplayedItemStack()
                    .filter(stack -> stack != null && !stack.m_41619_())
                    .map(stack -> stack.m_255036_(1))
                    .orElse(ItemStack.f_41583_);

                // With no usable displayed stack, the first unique alternative stands in. In the
                // example above that is oak planks, so the requirement still appears.
                if (displayed.m_41619_() && !uniqueAlternatives.isEmpty()) {
                    displayed = uniqueAlternatives.values().iterator().next().m_255036_(1);
                }
                if (displayed.m_41619_()) {
                    continue;
                }

                // The amount comes from the m_41613_ value of the slot's own displayed stack,
                // floored at 1. A displayed stack of 4 gives 4, while a slot that fell back to an
                // alternative always gets 1, whatever the alternative's value.
                long amount = Math.max(
                    1,
                    slotView.getDisplayedItemStack()
                        .filter(stack -> stack != null && !stack.m_41619_())
                        .map(ItemStack::m_41613_)
                        .orElse(1)
                );
                // A new mutable list of the merged alternatives in first-seen order, which becomes
                // the Requirement's alternatives.
                List<ItemStack> alternatives = new ArrayList<>(uniqueAlternatives.values());
                result.add(new Calculator.Requirement(
                    displayed,
                    amount,
                    alternatives,
                    stackMergeKey(displayed)
                ));
            }

            return List.copyOf(result);
        }

        /**
         * Builds "item:<registry id>|nbt:<tag text>". Stacks of the same item and tag give equal
         * keys whatever their m_41613_ value, while a differing tag yields a different key. An
         * unregistered item uses "unknown", and a missing tag leaves the part after "nbt:" blank.
         */
        private String stackMergeKey(ItemStack stack) {
            if (stack == null || stack.m_41619_()) {
                return "item:empty";
            }
            var id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            String itemPart = id == null ? "unknown" : id.toString();
            String tagPart = stack.m_41783_() == null ? "" : stack.m_41783_().toString();
            return "item:" + itemPart + "|nbt:" + tagPart;
        }

        /**
         * For Recipe instances, the empty RegistryAccess is used when there is no player.
         */
        private ItemStack extractOutputFromRecipe(Object recipe, Player player) {
            if (recipe instanceof Recipe<?> mcRecipe) {
                // The registry access comes from the player's level through m_9236_ and m_9598_.
                // Any result that m_41619_ rejects is replaced by f_41583_.
                ItemStack result = mcRecipe.m_8043_(player == null
                    ? RegistryAccess.f_243945_
                    : player.m_9236_().m_9598_());
                return result.m_41619_() ? ItemStack.f_41583_ : result.m_255036_(1);
            }

            if (recipe == null) {
                return ItemStack.f_41583_;
            }

            // Objects that are not Recipe instances are probed reflectively. getResultItem taking
            // a RegistryAccess is tried first, and only when a player is present.
            try {
                if (player != null) {
                    Method withAccess = recipe.getClass().getMethod("getResultItem", RegistryAccess.class);
                    Object result = withAccess.invoke(recipe, player.m_9236_().m_9598_());
                    if (result instanceof ItemStack stack && !stack.m_41619_()) {
                        return stack.m_255036_(1);
                    }
                }
            } catch (ReflectiveOperationException ignored) {
                // fall through
            }

            // Reached both when the first probe failed and when it returned nothing usable, so the
            // no-argument form is always the last attempt.
            try {
                Method noArgs = recipe.getClass().getMethod("getResultItem");
                Object result = noArgs.invoke(recipe);
                if (result instanceof ItemStack stack && !stack.m_41619_()) {
                    return stack.m_255036_(1);
                }
            } catch (ReflectiveOperationException ignored) {
                // no-op
            }

            return ItemStack.f_41583_;
        }

        /**
         * Used only for log text, producing "<registry id> x<m_41613_ value>", or "empty" when the
         * stack is null or rejected by m_41619_.
         */
        private String describe(ItemStack stack) {
            if (stack == null || stack.m_41619_()) {
                return "empty";
            }
            var id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            return (id == null ? "unknown" : id.toString()) + " x" + stack.m_41613_();
        }
    }
}
