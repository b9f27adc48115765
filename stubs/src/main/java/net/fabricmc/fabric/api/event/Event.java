package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Stand-in for Fabric API's event: listeners registered in order, called through one invoker. */
public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    private Event(Function<List<T>, T> combine) {
        invoker = combine.apply(listeners);
    }

    /** An event whose invoker is {@code combine} applied to the live listener list. */
    public static <T> Event<T> create(Function<List<T>, T> combine) {
        return new Event<>(combine);
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    /** Calls every listener; the game (here the host) calls this when the event happens. */
    public T invoker() {
        return invoker;
    }
}
