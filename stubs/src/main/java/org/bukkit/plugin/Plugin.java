// Stand-in for org.bukkit.plugin.Plugin (Bukkit API).
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
