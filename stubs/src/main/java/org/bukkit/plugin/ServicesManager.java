// Stand-in for org.bukkit.plugin.ServicesManager (Bukkit API): services that plug-ins offer each other.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.List;

public class ServicesManager {
    private final List<RegisteredServiceProvider<?>> providers = new ArrayList<>();

    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // The plug-in argument is dropped; Bukkit keeps it on the registration.
        providers.add(new RegisteredServiceProvider<>(service, provider, priority));
    }

    public void unregister(Object provider) {
        providers.removeIf(r -> r.getProvider() == provider);
    }

    /** The provider of the highest priority for the service, or null. */
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        RegisteredServiceProvider<T> best = null;
        for (RegisteredServiceProvider<?> r : providers) {
            if (r.getService() == service && (best == null || r.getPriority().compareTo(best.getPriority()) > 0)) {
                best = (RegisteredServiceProvider<T>) r;
            }
        }
        return best;
    }
}
