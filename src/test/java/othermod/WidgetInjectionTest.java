/*
 * Opens the calculator with U, adds a Sort button to the open screen through three Screen methods
 * called by reflection, then checks that the child count stays the same, that no frame shows Sort,
 * and that a reopened screen has the same count.
 */
package othermod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.Velredex.JustCalculatorUI.ClientHooks;

import java.lang.reflect.Method;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

/** Another mod adding a button to the calculator once it is open. */
class WidgetInjectionTest extends com.Velredex.JustCalculatorUI.ClientTestBase {
    @Test
    void widgetsFromOtherModsAreDroppedAfterTheCalculatorsInit() throws Exception {
        start("inject", false);
        pistonPack();
        joinWorld();
        client.run("key U");
        Screen calculator = ClientHooks.getLastCalculatorScreen();
        int widgets = calculator.children().size();
        Button button = Button.m_253074_(Component.literal("Sort"), pressed -> { }).m_252987_(0, 0, 20, 20).m_253136_();
        // Each method is looked up by its name as it stands, with Renderable as the parameter type
        // for m_169394_ and GuiEventListener for the other two.
        for (String name : new String[] {"m_142416_", "m_7787_", "m_169394_"}) {
            Method add = Screen.class.getDeclaredMethod(name, name.equals("m_169394_")
                    ? net.minecraft.client.gui.components.Renderable.class
                    : net.minecraft.client.gui.components.events.GuiEventListener.class);
            add.setAccessible(true);
            add.invoke(calculator, button);
        }
        assertEquals(widgets, calculator.children().size());
        run("move 10 10");
        assertFalse(frame().contains("Sort"));
        client.run("key ESCAPE");
        client.run("key U");
        assertEquals(widgets, calculator.children().size());
    }
}
