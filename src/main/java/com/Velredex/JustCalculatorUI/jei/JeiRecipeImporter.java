package com.Velredex.JustCalculatorUI.jei;

import com.Velredex.JustCalculatorUI.Calculator;
import com.Velredex.JustCalculatorUI.CalculatorScreen;
import com.Velredex.JustCalculatorUI.ClientHooks;
import com.mojang.logging.LogUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Imports recipes chosen in JEI into a calculator screen.
 */
public final class JeiRecipeImporter {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * At most one pending selection exists across all screens; every access goes through
     * synchronized methods.
     */
    private static PendingSelection pendingSelection;

    private JeiRecipeImporter() {
    }

    /**
     * Remembers the screen, stack and row that the next JEI recipe import should apply to.
     */
    public static synchronized void beginSelection(CalculatorScreen screen, ItemStack stack, int rowIndex) {
        if (screen == null || stack == null || stack.m_41619_()) {
            // A rejected call still clears any earlier selection, so an import never lands on a
            // stale row.
            LOGGER.info("[JCU][JEI-IMPORT] beginSelection ignored: screen={}, emptyStack={}", screen != null, stack == null || stack.m_41619_());
            pendingSelection = null;
            return;
        }
        // The screen is held weakly, so a pending selection does not keep a closed screen in
        // memory.
        pendingSelection = new PendingSelection(new WeakReference<>(screen), stack.m_255036_(1), rowIndex);
        LOGGER.info("[JCU][JEI-IMPORT] beginSelection set: rowIndex={}, stack={}", rowIndex, describe(stack));
    }

    /**
     * Drops the pending selection if it belongs to the given screen or its owner is gone.
     *
     * @param screen the target screen instance
     */
    public static synchronized void clearForScreen(CalculatorScreen screen) {
        if (pendingSelection == null) {
            return;
        }
        CalculatorScreen owner = pendingSelection.owner().get();
        // Also drops a selection whose screen has already been collected, whichever screen is
        // passed.
        if (owner == null || owner == screen) {
            LOGGER.info("[JCU][JEI-IMPORT] clearForScreen: cleared pending for screen");
            pendingSelection = null;
        }
    }

    /**
     * Imports the selected JEI recipe into the pending calculator row.
     *
     * @param recipeId the identifier of the selected JEI recipe
     */
    public static synchronized void importSelectedRecipe(@Nullable ResourceLocation recipeId) {
        importSelectedRecipe(recipeId, ItemStack.f_41583_, List.of());
    }

    /**
     * Imports the selected JEI recipe, using its output when no selection is pending.
     *
     * @param recipeId the identifier of the selected JEI recipe
     * @param recipeOutput the recipe output used for import or lookup
     */
    public static synchronized void importSelectedRecipe(@Nullable ResourceLocation recipeId, ItemStack recipeOutput) {
        importSelectedRecipe(recipeId, recipeOutput, List.of());
    }

    /**
     * Imports the selected JEI recipe together with its JEI input requirements.
     *
     * @param recipeId the identifier of the selected JEI recipe
     * @param recipeOutput the recipe output used for import or lookup
     * @param jeiInputRequirements the JEI input requirements for this import
     */
    public static synchronized void importSelectedRecipe(@Nullable ResourceLocation recipeId,
                                                         ItemStack recipeOutput,
                                                         List<Calculator.Requirement> jeiInputRequirements) {
        // Proceeds when either an id or a non-empty output is present.
        if (recipeId == null && (recipeOutput == null || recipeOutput.m_41619_())) {
            LOGGER.info("[JCU][JEI-IMPORT] importSelectedRecipe ignored: recipeId and recipeOutput both empty");
            return;
        }
        // List.copyOf throws on null elements; a null list becomes empty.
        List<Calculator.Requirement> safeJeiRequirements = jeiInputRequirements == null
                ? List.of()
                : List.copyOf(jeiInputRequirements);

        // The pending selection is consumed before any abort below, so it is used at most once,
        // even when the import fails.
        PendingSelection selection = pendingSelection;
        pendingSelection = null;
        LOGGER.info("[JCU][JEI-IMPORT] importSelectedRecipe start: recipeId={}, recipeOutput={}, hadPending={}, jeiInputSlots={}",
                recipeId, describe(recipeOutput), selection != null, safeJeiRequirements.size());

        // If the owner was collected, the fallback screen still receives the pending stack and
        // row.
        CalculatorScreen screen = selection == null ? null : selection.owner().get();
        if (screen == null) {
            screen = ClientHooks.getLastCalculatorScreen();
            LOGGER.info("[JCU][JEI-IMPORT] using last calculator screen fallback: found={}", screen != null);
        }
        if (screen == null) {
            LOGGER.info("[JCU][JEI-IMPORT] importSelectedRecipe abort: no calculator screen");
            return;
        }

        ItemStack requested = ItemStack.f_41583_;
        // Integer.MIN_VALUE is passed as the row when no selection was pending.
        int rowIndex = Integer.MIN_VALUE;
        // A pending stack takes priority over the recipe output.
        if (selection != null) {
            requested = selection.stack();
            rowIndex = selection.rowIndex();
        } else if (recipeOutput != null && !recipeOutput.m_41619_()) {
            requested = recipeOutput.m_255036_(1);
        }
        if (requested.m_41619_()) {
            LOGGER.info("[JCU][JEI-IMPORT] importSelectedRecipe abort: requested stack empty");
            return;
        }
        LOGGER.info("[JCU][JEI-IMPORT] apply selection: requested={}, rowIndex={}, recipeId={}", describe(requested), rowIndex, recipeId);
        screen.applyJeiRecipeSelection(requested, rowIndex, recipeId, safeJeiRequirements);
    }

    public static synchronized boolean hasPendingSelection() {
        // False for a selection whose screen has been collected, even though the field is not yet
        // cleared.
        return pendingSelection != null && pendingSelection.owner().get() != null;
    }

    private static String describe(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return "empty";
        }
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // For example "<item id> x3", or "unknown x3" when the item has no registry key.
        return (id == null ? "unknown" : id.toString()) + " x" + stack.m_41613_();
    }

    private record PendingSelection(WeakReference<CalculatorScreen> owner, ItemStack stack, int rowIndex) {
    }
}
