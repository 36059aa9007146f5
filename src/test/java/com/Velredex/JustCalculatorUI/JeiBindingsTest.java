/*
 * Checks that the calculator follows JEI's own show-recipe and show-uses bindings, even after they
 * are rebound. With JEI switched off it falls back to fixed actions: key code 82 shows the recipe
 * and mouse button 1 shows the uses.
 */
package com.Velredex.JustCalculatorUI;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.Velredex.JustCalculatorUI.jei.JeiRuntimeBridge;
import com.mojang.blaze3d.platform.InputConstants;

import mezz.jei.gui.recipes.RecipesGui;

import org.junit.jupiter.api.Test;

class JeiBindingsTest extends ClientTestBase {
    @Test
    void jeisOwnBindingsDecideAndWithoutJeiClicksAndRAndUDo() {
        start("bindings", false);
        pistonPack();
        joinWorld();
        freshCalculator();
        calculate("minecraft:piston", 1);
        // Once the bindings are moved to key code 75 and mouse button 2, R and a right-click no
        // longer open JEI.
        client.jei.getShowRecipe().rebind(InputConstants.Type.KEYSYM.m_84895_(75));
        client.jei.getShowUses().rebind(InputConstants.Type.MOUSE.m_84895_(2));
        run("move 112 60", "key R");
        assertEquals(CalculatorScreen.class, client.minecraft.f_91080_.getClass());
        run("click 112 90 1");
        assertEquals(CalculatorScreen.class, client.minecraft.f_91080_.getClass());
        // Mouse button 2 on the first row now opens JEI's uses.
        run("click 112 90 2");
        assertEquals(RecipesGui.class, client.minecraft.f_91080_.getClass());
        // The K key now opens recipes, because the rebound JEI binding is followed.
        run("key ESCAPE", "move 112 60", "key K");
        assertEquals(RecipesGui.class, client.minecraft.f_91080_.getClass());

        // With JEI off, a click on the set target opens no recipe screen.
        run("key ESCAPE", "jei off", "click 112 60");
        assertEquals(CalculatorScreen.class, client.minecraft.f_91080_.getClass());
        assertEquals(JeiRuntimeBridge.Action.SHOW_RECIPE, JeiRuntimeBridge.getActionForKeyboard(82));
        assertEquals(JeiRuntimeBridge.Action.SHOW_USES, JeiRuntimeBridge.getActionForMouseButton(1));
        assertEquals(JeiRuntimeBridge.Action.NONE, JeiRuntimeBridge.getActionForKeyboard(75));
        run("jei on");
        // With JEI back on, its rebound key takes over again and the fallback right-click gives no
        // action.
        assertEquals(JeiRuntimeBridge.Action.SHOW_RECIPE, JeiRuntimeBridge.getActionForKeyboard(75));
        assertEquals(JeiRuntimeBridge.Action.NONE, JeiRuntimeBridge.getActionForMouseButton(1));
    }
}
