// Stand-in for org.bukkit.event.Listener (Bukkit API).
package org.bukkit.event;

public interface Listener {
}
