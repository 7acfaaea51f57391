/* Stand-in for the game server API's HandlerList: here one list of all registered event handlers. */
package org.bukkit.event;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;

public final class HandlerList {

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler info) {
    }

    /** Kept in priority order, each priority in the order of registering. */
    private static final List<Handler> HANDLERS = new CopyOnWriteArrayList<>();

    private HandlerList() {
    }

    /** Registers the listener's public @EventHandler methods. */
    public static void register(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info != null && method.getParameterCount() == 1) {
                HANDLERS.add(new Handler(plugin, listener, method, info));
            }
        }
        HANDLERS.sort(Comparator.comparing(handler -> handler.info().priority()));
    }

    public static void unregisterAll(Plugin plugin) {
        HANDLERS.removeIf(handler -> handler.plugin() == plugin);
    }

    /** Calls each handler that takes this event, skipping ignoreCancelled ones once it is cancelled. */
    public static void call(Event event) {
        for (Handler handler : HANDLERS) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)
                    || handler.info().ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            }
        }
    }
}
