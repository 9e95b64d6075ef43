// Stand-in for Paper's API (no registry here serves it): only what InvizKill calls.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Handler(Listener listener, Method method) {}

    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(new Handler(listener, method));
            }
        }
        handlers.sort(Comparator.comparing(h -> h.method().getAnnotation(EventHandler.class).priority()));
    }

    /** Server side: calls every handler of the event's type, lowest priority first. */
    public <T> T callEvent(T event) {
        for (Handler handler : handlers) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (ReflectiveOperationException e) {
                    // A failing handler ends the event here; Bukkit logs the failure and calls the
                    // remaining handlers.
                    throw new IllegalStateException(e);
                }
            }
        }
        return event;
    }

    /** Server side: a disabled plug-in's listeners are dropped. */
    public void clear() {
        handlers.clear();
    }
}
