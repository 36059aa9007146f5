// Stand-in for Inventory Profiles Next's GlobalInputHandler (host API): the sets of registered
// input handlers.
package org.anti_ad.mc.common.input;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.anti_ad.mc.common.IInputHandler;

public final class GlobalInputHandler {
    public static final GlobalInputHandler INSTANCE = new GlobalInputHandler();

    private final Set<IInputHandler> handlers = new CopyOnWriteArraySet<>();
    private final Set<IInputHandler> cancellable = new CopyOnWriteArraySet<>();

    public boolean register(IInputHandler handler) {
        return this.handlers.add(handler);
    }

    public boolean unregister(IInputHandler handler) {
        return this.handlers.remove(handler);
    }

    public boolean registerCancellable(IInputHandler handler) {
        return this.cancellable.add(handler);
    }

    public boolean unregisterCancellable(IInputHandler handler) {
        return this.cancellable.remove(handler);
    }

    public Set<IInputHandler> handlers() {
        return Set.copyOf(this.handlers);
    }

    public Set<IInputHandler> cancellableHandlers() {
        return Set.copyOf(this.cancellable);
    }
}
