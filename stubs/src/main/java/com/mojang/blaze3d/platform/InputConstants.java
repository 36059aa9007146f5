// Stand-in for Minecraft 1.20.1's InputConstants (host API): keys and mouse buttons as typed codes.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {
    }

    public record Key(Type type, int value) {
    }

    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE;

        /** getOrCreate: the key of this type with this code. */
        public Key m_84895_(int code) {
            return new Key(this, code);
        }
    }
}
