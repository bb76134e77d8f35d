// Stand-in for org.bukkit.event.Event (Bukkit API).
package org.bukkit.event;

public abstract class Event {
}
