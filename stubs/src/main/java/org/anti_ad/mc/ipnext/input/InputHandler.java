// Stand-in for Inventory Profiles Next's InputHandler (host API).
package org.anti_ad.mc.ipnext.input;

import org.anti_ad.mc.common.IInputHandler;

public final class InputHandler implements IInputHandler {
    public static final InputHandler INSTANCE = new InputHandler();

    @Override
    public String toString() {
        return "InputHandler";
    }
}
