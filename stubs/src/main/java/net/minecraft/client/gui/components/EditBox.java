// Stand-in for Minecraft 1.20.1's EditBox (host API): a one-line text box whose cursor stays at the
// end; a change whose result fails the filter is refused, and each change reaches the responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private static final int MAX_LENGTH = 32;

    private final Font font;
    private String value = "";
    private Predicate<String> filter = value -> true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94144_(String value) {
        if (this.filter.test(value)) {
            this.value = value.length() > MAX_LENGTH ? value.substring(0, MAX_LENGTH) : value;
            changed();
        }
    }

    public String m_94155_() {
        return this.value;
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    public void m_94120_() {
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        return m_5953_(mouseX, mouseY);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!m_93696_() || Character.isISOControl(codePoint)) {
            return false;
        }
        edit(this.value + codePoint);
        return true;
    }

    /**
     * Only backspace edits here; the game's box also moves the cursor, selects text and handles
     * copy, cut and paste.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!m_93696_()) {
            return false;
        }
        // Backspace removes the last character; delete has nothing after the cursor.
        if (keyCode == 259 && !this.value.isEmpty()) {
            edit(this.value.substring(0, this.value.length() - 1));
        }
        return keyCode == 259 || keyCode == 261;
    }

    private void edit(String next) {
        if (next.length() <= MAX_LENGTH && this.filter.test(next)) {
            this.value = next;
            changed();
        }
    }

    private void changed() {
        if (this.responder != null) {
            this.responder.accept(this.value);
        }
    }

    /**
     * No cursor or selection is drawn, and a value wider than the box is not scrolled.
     */
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.m_280509_(this.x, this.y, this.x + this.width, this.y + this.height, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
        guiGraphics.m_280509_(this.x + 1, this.y + 1, this.x + this.width - 1, this.y + this.height - 1, 0xFF000000);
        guiGraphics.m_280056_(this.font, this.value, this.x + 4, this.y + (this.height - 8) / 2, 0xE0E0E0, true);
    }
}
