// Stand-in for org.bukkit.event.player.PlayerTeleportEvent (Bukkit API).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * No teleport cause, unlike Bukkit.
 */
public class PlayerTeleportEvent extends PlayerMoveEvent {
    public PlayerTeleportEvent(Player player) {
        super(player);
    }
}
