// Stand-in for Minecraft 1.20.1's GuiGraphics (host API): draws into a BufferedImage at the window's
// GUI scale, and keeps a list of each text and item drawn in the frame, at its GUI position.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class GuiGraphics {
    private static final int SCALE = Window.GUI_SCALE;

    private final Graphics2D canvas;
    private final PoseStack pose = new PoseStack();
    private final List<String> drawn = new ArrayList<>();

    public GuiGraphics(BufferedImage image) {
        this.canvas = image.createGraphics();
    }

    public PoseStack m_280168_() {
        return this.pose;
    }

    /** Each text, tooltip line and item drawn so far, in order. */
    public List<String> drawn() {
        return this.drawn;
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        int left = px(this.pose.x(Math.min(x1, x2)));
        int top = px(this.pose.y(Math.min(y1, y2)));
        this.canvas.setColor(new Color(argb, true));
        this.canvas.fillRect(left, top, px(this.pose.x(Math.max(x1, x2))) - left, px(this.pose.y(Math.max(y1, y2))) - top);
    }

    /**
     * The shadow flag is ignored here; the game draws a drop shadow under the text when it is
     * true.
     */
    public int m_280056_(Font font, String text, int x, int y, int rgb, boolean shadow) {
        record("text", text, x, y);
        paintText(text, x, y, rgb);
        return x + font.m_92895_(text);
    }

    public int m_280614_(Font font, Component text, int x, int y, int rgb, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, rgb, shadow);
    }

    public void m_280653_(Font font, Component text, int centreX, int y, int rgb) {
        String plain = text.getString();
        m_280056_(font, plain, centreX - font.m_92895_(plain) / 2, y, rgb, true);
    }

    /** renderItem: a square in a colour of the item's id, as a blank icon. */
    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack.m_41619_()) {
            return;
        }
        String id = String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
        record("item", id + " x" + stack.m_41613_(), x, y);
        m_280509_(x, y, x + 16, y + 16, 0xFF000000 | (id.hashCode() & 0x9F9F9F) + 0x303030);
    }

    /**
     * Only the count is drawn; the game also draws the durability bar and the cooldown overlay.
     */
    public void m_280370_(Font font, ItemStack stack, int x, int y) {
        if (stack.m_41613_() > 1) {
            String count = Integer.toString(stack.m_41613_());
            m_280056_(font, count, x + 17 - font.m_92895_(count), y + 9, 0xFFFFFF, true);
        }
    }

    /**
     * Only the hover name is shown; the game shows the item's full tooltip lines.
     */
    public void m_280153_(Font font, ItemStack stack, int mouseX, int mouseY) {
        m_280666_(font, List.of(stack.m_41786_()), mouseX, mouseY);
    }

    /**
     * The box is not moved to stay on screen, as the game's tooltip is.
     */
    public void m_280666_(Font font, List<Component> lines, int mouseX, int mouseY) {
        int width = lines.stream().mapToInt(line -> font.m_92895_(line.getString())).max().orElse(0);
        int x = mouseX + 12;
        int y = mouseY - 12;
        m_280509_(x - 3, y - 3, x + width + 3, y + lines.size() * 10 + 1, 0xF0100010);
        for (Component line : lines) {
            record("tooltip", line.getString(), x, y);
            paintText(line.getString(), x, y, 0xFFFFFF);
            y += 10;
        }
    }

    private void record(String kind, String what, int x, int y) {
        this.drawn.add(kind + " " + (kind.equals("item") ? what : "\"" + what + "\"")
                + " @" + Math.round(this.pose.x(x)) + "," + Math.round(this.pose.y(y)));
    }

    private void paintText(String text, int x, int y, int rgb) {
        this.canvas.setColor(new Color((rgb & 0xFC000000) == 0 ? rgb | 0xFF000000 : rgb, true));
        this.canvas.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.BOLD, Math.max(1, Math.round(10 * SCALE * this.pose.scale()))));
        this.canvas.drawString(text, px(this.pose.x(x)), px(this.pose.y(y + 7)));
    }

    private static int px(float gui) {
        return Math.round(gui * SCALE);
    }
}
