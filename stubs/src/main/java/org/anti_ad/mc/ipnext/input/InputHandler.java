// Stand-in for Inventory Profiles Next's InputHandler (host API), registered when IPN starts.
package org.anti_ad.mc.ipnext.input;

import org.anti_ad.mc.common.IInputHandler;
import org.anti_ad.mc.common.input.GlobalInputHandler;

public final class InputHandler implements IInputHandler {
    public static final InputHandler INSTANCE = new InputHandler();

    static {
        GlobalInputHandler.INSTANCE.register(INSTANCE);
    }

    @Override
    public String toString() {
        return "InputHandler";
    }
}
