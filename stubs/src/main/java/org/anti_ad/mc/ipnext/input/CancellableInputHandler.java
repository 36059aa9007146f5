// Stand-in for Inventory Profiles Next's CancellableInputHandler (host API), registered when IPN starts.
package org.anti_ad.mc.ipnext.input;

import org.anti_ad.mc.common.IInputHandler;
import org.anti_ad.mc.common.input.GlobalInputHandler;

public final class CancellableInputHandler implements IInputHandler {
    public static final CancellableInputHandler INSTANCE = new CancellableInputHandler();

    static {
        GlobalInputHandler.INSTANCE.registerCancellable(INSTANCE);
    }

    @Override
    public String toString() {
        return "CancellableInputHandler";
    }
}
