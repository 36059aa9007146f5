// Stand-in for Minecraft 1.20.1's client (host API): one window, a world once joined, the open
// screen, the keyboard, and the tick and frame that post Forge's client events.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static Minecraft instance;

    public Level f_91073_;
    public Player f_91074_;
    public Screen f_91080_;
    public final Font f_91062_ = new Font();
    public final MouseHandler f_91067_ = new MouseHandler();
    /** The key mappings registered with the game; a key press with no screen open clicks them. */
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    public boolean shiftDown;
    private final Window window = new Window();
    private BufferedImage lastFrame;
    private List<String> lastDrawn = List.of();

    public Minecraft() {
        instance = this;
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    public Window m_91268_() {
        return this.window;
    }

    public void m_91152_(Screen screen) {
        this.f_91080_ = screen;
        if (screen != null) {
            screen.init(this, this.window.m_85445_(), this.window.m_85446_());
        }
    }

    /** Joins a world whose recipes and item tags come from the data pack at packDir. */
    public void joinWorld(Path packDir) {
        Level level = new Level();
        level.m_7465_().load(packDir);
        this.f_91073_ = level;
        this.f_91074_ = new Player(level);
    }

    /** One client tick, 50 ms of game time. */
    public void tick() {
        Util.advance(50L);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (this.f_91080_ != null) {
            this.f_91080_.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Draws a frame: the open screen, or the in-game HUD when none is open. */
    public void renderFrame() {
        BufferedImage image = new BufferedImage(Window.WIDTH, Window.HEIGHT, BufferedImage.TYPE_INT_ARGB);
        GuiGraphics guiGraphics = new GuiGraphics(image);
        guiGraphics.m_280509_(0, 0, this.window.m_85445_(), this.window.m_85446_(), 0xFF6F9A5B);
        int mouseX = (int) this.f_91067_.guiX();
        int mouseY = (int) this.f_91067_.guiY();
        Screen screen = this.f_91080_;
        if (screen != null) {
            screen.m_88315_(guiGraphics, mouseX, mouseY, 0.0F);
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, guiGraphics, mouseX, mouseY, 0.0F));
        } else {
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(this.window, guiGraphics, 0.0F));
        }
        this.lastFrame = image;
        this.lastDrawn = List.copyOf(guiGraphics.drawn());
    }

    public BufferedImage lastFrame() {
        return this.lastFrame;
    }

    public List<String> lastDrawn() {
        return this.lastDrawn;
    }

    /** A key press: to the open screen, or, with none open, to the key mappings; E opens the inventory. */
    public void keyPress(int keyCode) {
        Screen screen = this.f_91080_;
        if (screen != null) {
            if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, keyCode, 0, 0))) {
                screen.m_7933_(keyCode, 0, 0);
            }
            return;
        }
        InputConstants.Key key = InputConstants.Type.KEYSYM.m_84895_(keyCode);
        this.keyMappings.stream().filter(mapping -> mapping.getKey().equals(key)).forEach(KeyMapping::click);
        if (keyCode == 69 && this.f_91074_ != null) {
            m_91152_(new InventoryScreen(this.f_91074_));
        }
    }

    public void charTyped(char codePoint) {
        Screen screen = this.f_91080_;
        if (screen != null && !MinecraftForge.EVENT_BUS.post(new ScreenEvent.CharacterTyped.Pre(screen, codePoint, 0))) {
            screen.charTyped(codePoint, 0);
        }
    }
}
