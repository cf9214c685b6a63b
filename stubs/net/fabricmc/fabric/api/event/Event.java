// Stand-in for Fabric API's Event in this project's test host: listeners kept in registration
// order, called by the host.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** Calls every listener, in the order they were registered. */
    public void invoke(Consumer<T> call) {
        for (T listener : new ArrayList<>(listeners)) {
            call.accept(listener);
        }
    }
}
