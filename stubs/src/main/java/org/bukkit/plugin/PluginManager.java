// Stand-in for org.bukkit.plugin.PluginManager (Bukkit API): loaded plug-ins and event dispatch.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler info) {}

    private final Server server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    /** Unregisters a disabled plug-in's handlers. */
    public void removeHandlers(Plugin plugin) {
        handlers.removeIf(h -> h.plugin == plugin);
    }

    /** Finds the listener's @EventHandler methods that take one event. */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only declared methods are scanned; Bukkit also scans the listener class's inherited
        // public methods.
        for (Method m : listener.getClass().getDeclaredMethods()) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            handlers.add(new Handler(plugin, listener, m, info));
        }
    }

    /** Runs the handlers in priority order; ignoreCancelled ones are skipped once the event is cancelled. */
    public void callEvent(Event event) {
        List<Handler> order = new ArrayList<>(handlers);
        order.sort(Comparator.comparing(h -> h.info.priority()));
        for (Handler h : order) {
            // isInstance hands subclasses to handlers of a parent type, so PlayerMoveEvent
            // handlers also get PlayerTeleportEvent; Bukkit dispatches through each event class's
            // own handler list, and PlayerTeleportEvent has its own.
            if (!h.method.getParameterTypes()[0].isInstance(event)) continue;
            if (h.info.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                server.log("ERROR", "Could not pass event " + event.getClass().getSimpleName() + " to " + h.plugin.getName());
                e.getCause().printStackTrace(server.getOut());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
