// Stand-in for org.bukkit.plugin.RegisteredServiceProvider (Bukkit API): one registered service.
package org.bukkit.plugin;

/**
 * Holds no plug-in, unlike Bukkit's, which has getPlugin.
 */
public class RegisteredServiceProvider<T> {
    private final Class<T> service;
    private final T provider;
    private final ServicePriority priority;

    public RegisteredServiceProvider(Class<T> service, T provider, ServicePriority priority) {
        this.service = service;
        this.provider = provider;
        this.priority = priority;
    }

    public Class<T> getService() { return service; }
    public T getProvider() { return provider; }
    public ServicePriority getPriority() { return priority; }
}
