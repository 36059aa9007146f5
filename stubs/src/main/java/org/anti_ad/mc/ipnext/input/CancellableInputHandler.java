// Stand-in for Inventory Profiles Next's CancellableInputHandler (host API).
package org.anti_ad.mc.ipnext.input;

import org.anti_ad.mc.common.IInputHandler;

public final class CancellableInputHandler implements IInputHandler {
    public static final CancellableInputHandler INSTANCE = new CancellableInputHandler();

    @Override
    public String toString() {
        return "CancellableInputHandler";
    }
}
