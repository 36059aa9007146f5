// Stand-in for Forge 47's ScreenEvent (host API): the screen events the client posts; each Pre event
// is posted before the screen sees the input, and a cancelled one does not reach it.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Event;

public class ScreenEvent extends Event {
    private final Screen screen;
    private final double mouseX;
    private final double mouseY;

    protected ScreenEvent(Screen screen, double mouseX, double mouseY) {
        this.screen = screen;
        this.mouseX = mouseX;
        this.mouseY = mouseY;
    }

    public Screen getScreen() {
        return this.screen;
    }

    public static final class Render {
        private Render() {
        }

        public static class Post extends ScreenEvent {
            private final GuiGraphics guiGraphics;

            public Post(Screen screen, GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
                // The partial tick is dropped, so unlike Forge's Render.Post there is no
                // getPartialTick.
                super(screen, mouseX, mouseY);
                this.guiGraphics = guiGraphics;
            }

            public GuiGraphics getGuiGraphics() {
                return this.guiGraphics;
            }

            public int getMouseX() {
                return (int) super.mouseX;
            }

            public int getMouseY() {
                return (int) super.mouseY;
            }
        }
    }

    /** Mouse events carry the cursor in GUI units. */
    public static class MouseInput extends ScreenEvent {
        private final int button;

        protected MouseInput(Screen screen, double mouseX, double mouseY, int button) {
            super(screen, mouseX, mouseY);
            this.button = button;
        }

        public double getMouseX() {
            return super.mouseX;
        }

        public double getMouseY() {
            return super.mouseY;
        }

        public int getButton() {
            return this.button;
        }
    }

    public static final class MouseButtonPressed {
        private MouseButtonPressed() {
        }

        public static class Pre extends MouseInput {
            public Pre(Screen screen, double mouseX, double mouseY, int button) {
                super(screen, mouseX, mouseY, button);
            }
        }
    }

    public static final class MouseButtonReleased {
        private MouseButtonReleased() {
        }

        public static class Pre extends MouseInput {
            public Pre(Screen screen, double mouseX, double mouseY, int button) {
                super(screen, mouseX, mouseY, button);
            }
        }
    }

    public static final class MouseDragged {
        private MouseDragged() {
        }

        public static class Pre extends MouseInput {
            public Pre(Screen screen, double mouseX, double mouseY, int button, double dragX, double dragY) {
                // dragX and dragY are dropped, so unlike Forge's MouseDragged.Pre there are no
                // getDragX or getDragY.
                super(screen, mouseX, mouseY, button);
            }

            public int getMouseButton() {
                return getButton();
            }
        }
    }

    public static final class MouseScrolled {
        private MouseScrolled() {
        }

        public static class Pre extends MouseInput {
            private final double scrollDelta;

            public Pre(Screen screen, double mouseX, double mouseY, double scrollDelta) {
                super(screen, mouseX, mouseY, -1);
                this.scrollDelta = scrollDelta;
            }

            public double getScrollDelta() {
                return this.scrollDelta;
            }
        }
    }

    public static final class KeyPressed {
        private KeyPressed() {
        }

        public static class Pre extends ScreenEvent {
            private final int keyCode;

            public Pre(Screen screen, int keyCode, int scanCode, int modifiers) {
                // The scan code and modifiers are dropped, so unlike Forge's KeyPressed.Pre there
                // are no getScanCode or getModifiers.
                super(screen, 0, 0);
                this.keyCode = keyCode;
            }

            public int getKeyCode() {
                return this.keyCode;
            }
        }
    }

    public static final class CharacterTyped {
        private CharacterTyped() {
        }

        public static class Pre extends ScreenEvent {
            private final char codePoint;

            public Pre(Screen screen, char codePoint, int modifiers) {
                // The modifiers are dropped, so unlike Forge's CharacterTyped.Pre there is no
                // getModifiers.
                super(screen, 0, 0);
                this.codePoint = codePoint;
            }

            public char getCodePoint() {
                return this.codePoint;
            }
        }
    }
}
