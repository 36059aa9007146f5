package com.Velredex.JustCalculatorUI.jei;

import com.mojang.blaze3d.platform.InputConstants;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.runtime.IJeiKeyMappings;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

/**
 * Holds the JEI runtime and forwards recipe lookups to it.
 */
public final class JeiRuntimeBridge {
    /**
     * Written under the class lock. Readers copy it into a local and use that one value without
     * locking.
     */
    private static IJeiRuntime runtime;

    private JeiRuntimeBridge() {
    }

    /**
     * JEI actions that an input can trigger.
     */
    public enum Action {
        NONE,
        SHOW_RECIPE,
        SHOW_USES
    }

    public static synchronized void setRuntime(IJeiRuntime jeiRuntime) {
        runtime = jeiRuntime;
    }

    public static synchronized void clearRuntime() {
        runtime = null;
    }

    /**
     * Resolves the JEI action bound to the given mouse button, falling back to left/right click
     * when no JEI runtime is available.
     *
     * @param button the mouse button index
     */
    public static Action getActionForMouseButton(int button) {
        InputConstants.Key key = InputConstants.Type.MOUSE.m_84895_(button);

        IJeiRuntime jeiRuntime = runtime;
        // With a runtime, only JEI's bindings count, and an unbound button yields NONE.
        // Show-recipe is checked first, so an input bound to both gives SHOW_RECIPE.
        if (jeiRuntime != null) {
            IJeiKeyMappings mappings = jeiRuntime.getKeyMappings();
            if (mappings.getShowRecipe().isActiveAndMatches(key)) {
                return Action.SHOW_RECIPE;
            }
            if (mappings.getShowUses().isActiveAndMatches(key)) {
                return Action.SHOW_USES;
            }

            return Action.NONE;
        }

        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return Action.SHOW_RECIPE;
        }
        if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            return Action.SHOW_USES;
        }
        return Action.NONE;
    }

    /**
     * Resolves the JEI action bound to the given key, falling back to R/U when no JEI runtime is available.
     */
    public static Action getActionForKeyboard(int keyCode) {
        InputConstants.Key key = InputConstants.Type.KEYSYM.m_84895_(keyCode);

        IJeiRuntime jeiRuntime = runtime;
        // The same rules apply as for mouse buttons: JEI bindings only, with show-recipe taking
        // precedence.
        if (jeiRuntime != null) {
            IJeiKeyMappings mappings = jeiRuntime.getKeyMappings();
            if (mappings.getShowRecipe().isActiveAndMatches(key)) {
                return Action.SHOW_RECIPE;
            }
            if (mappings.getShowUses().isActiveAndMatches(key)) {
                return Action.SHOW_USES;
            }

            return Action.NONE;
        }

        if (keyCode == GLFW.GLFW_KEY_R) {
            return Action.SHOW_RECIPE;
        }
        if (keyCode == GLFW.GLFW_KEY_U) {
            return Action.SHOW_USES;
        }
        return Action.NONE;
    }

    /**
     * Shows JEI recipe for the given target.
     */
    public static boolean showRecipe(ItemStack stack) {
        // OUTPUT focuses recipes that produce the stack; INPUT focuses recipes that consume it.
        return show(stack, RecipeIngredientRole.OUTPUT);
    }

    /**
     * Shows JEI uses for the given target.
     */
    public static boolean showUses(ItemStack stack) {
        return show(stack, RecipeIngredientRole.INPUT);
    }

    /**
     * Opens the JEI recipes GUI focused on the given stack in the given role.
     */
    private static boolean show(ItemStack stack, RecipeIngredientRole role) {
        IJeiRuntime jeiRuntime = runtime;
        // Returns false when the GUI could not be opened. A null stack throws here.
        if (jeiRuntime == null || stack.m_41619_()) {
            return false;
        }

        ItemStack normalized = stack.m_255036_(1);
        IFocus<ItemStack> focus = jeiRuntime.getJeiHelpers().getFocusFactory().createFocus(role, VanillaTypes.ITEM_STACK, normalized);
        jeiRuntime.getRecipesGui().show(focus);
        return true;
    }
}
