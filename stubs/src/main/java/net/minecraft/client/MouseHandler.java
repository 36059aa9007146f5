// Stand-in for Minecraft 1.20.1's MouseHandler (host API): the cursor in window pixels, and mouse
// input that reaches the open screen after Forge's cancellable events.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Mouse input reaches the open screen only when Forge's Pre event is not cancelled; unlike Forge,
 * no Post events follow.
 */
public final class MouseHandler {
    private double xpos;
    private double ypos;
    private int heldButton = -1;

    public double m_91589_() {
        return this.xpos;
    }

    public double m_91594_() {
        return this.ypos;
    }

    public double guiX() {
        return this.xpos / Window.GUI_SCALE;
    }

    public double guiY() {
        return this.ypos / Window.GUI_SCALE;
    }

    /** Moves the cursor to a GUI position; with a button held the open screen sees a drag. */
    public void moveTo(double guiX, double guiY) {
        double dragX = guiX - guiX();
        double dragY = guiY - guiY();
        this.xpos = guiX * Window.GUI_SCALE;
        this.ypos = guiY * Window.GUI_SCALE;
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen != null && this.heldButton >= 0
                && !MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseDragged.Pre(screen, guiX, guiY, this.heldButton, dragX, dragY))) {
            screen.mouseDragged(guiX, guiY, this.heldButton, dragX, dragY);
        }
    }

    public void press(int button) {
        this.heldButton = button;
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen != null && !MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, guiX(), guiY(), button))) {
            screen.m_6375_(guiX(), guiY(), button);
        }
    }

    public void release(int button) {
        this.heldButton = -1;
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen != null && !MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(screen, guiX(), guiY(), button))) {
            screen.mouseReleased(guiX(), guiY(), button);
        }
    }

    /**
     * The delta is passed on as given, whereas the game first scales it by the mouse-wheel
     * sensitivity option.
     */
    public void scroll(double delta) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen != null && !MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseScrolled.Pre(screen, guiX(), guiY(), delta))) {
            screen.m_6050_(guiX(), guiY(), delta);
        }
    }
}
