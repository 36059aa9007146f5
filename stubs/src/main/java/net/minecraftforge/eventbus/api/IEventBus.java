// Stand-in for Forge 47's IEventBus (host API): each listener gets only the events of its
// parameter's type, resolved with TypeTools as Forge's own bus does.
package net.minecraftforge.eventbus.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    /** Hands the event to its listeners; true when one cancelled it. */
    boolean post(Event event);

    static IEventBus create() {
        record Listener(Class<?> type, Consumer<Object> consumer) {
        }
        List<Listener> listeners = new CopyOnWriteArrayList<>();
        return new IEventBus() {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends Event> void addListener(Consumer<T> listener) {
                listeners.add(new Listener(TypeResolver.resolveRawArgument(Consumer.class, listener.getClass()), (Consumer<Object>) (Consumer<?>) listener));
            }

            @Override
            public boolean post(Event event) {
                for (Listener listener : listeners) {
                    if (listener.type().isInstance(event)) {
                        listener.consumer().accept(event);
                    }
                }
                return event.isCanceled();
            }
        };
    }
}
