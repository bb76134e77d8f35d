// Stand-in for org.bukkit.GameMode (Bukkit API).
package org.bukkit;

public enum GameMode {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
