// Stand-in for Forge 47's TickEvent (host API).
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

/**
 * Unlike Forge's TickEvent, this has no type or side fields.
 */
public class TickEvent extends Event {
    public final Phase phase;

    protected TickEvent(Phase phase) {
        this.phase = phase;
    }

    public enum Phase {
        START,
        END
    }

    public static class ClientTickEvent extends TickEvent {
        public ClientTickEvent(Phase phase) {
            super(phase);
        }
    }
}
