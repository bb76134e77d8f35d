/*
 * Blocks logins at the asynchronous pre-login stage while maintenance mode is active. Players with
 * the configured bypass permission or operator status get through. Everyone else is refused with a
 * whitelist result and a configurable, color-translated message.
 */
package com.fennoza.listeners;

import com.fennoza.FennoZa;
import com.fennoza.managers.MaintenanceManager;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

public class MaintenanceListener implements Listener {

    private final FennoZa plugin;
    private final MaintenanceManager maintenanceManager;

    public MaintenanceListener(FennoZa plugin, MaintenanceManager maintenanceManager) {
        this.plugin = plugin;
        this.maintenanceManager = maintenanceManager;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerPreLogin(AsyncPlayerPreLoginEvent event) {
        if (!maintenanceManager.isActive()) return;

        // The bypass permission name comes from config, with a built-in default.
        String bypassPermission = plugin.getConfig().getString("maintenance.bypass-permission", "fennoza.maintenance.bypass");

        // Bypass via permission or OP, if the player object is available at pre-login; OP is
        // known from the server's op list before the player is online
        if (event.getUniqueId() != null) {
            // This finds a player only if one with this UUID is already online. When it returns
            // null, the permission check is skipped and only operator status can bypass.
            Player player = plugin.getServer().getPlayer(event.getUniqueId());
            if (player != null) {
                 if (player.hasPermission(bypassPermission) || player.isOp()) return;
            }
            // Operator status is read from the offline player record, which does not need the
            // player online.
            if (plugin.getServer().getOfflinePlayer(event.getUniqueId()).isOp()) return;
        }

        // Kick
        String kickMessage = plugin.getConfig().getString("maintenance.kick-message", "&cServer is currently under maintenance.\\n&7Please check back later!");
        // Literal "\n" from config becomes a line break before '&' codes are translated.
        kickMessage = ChatColor.translateAlternateColorCodes('&', kickMessage.replace("\\n", "\n"));
        
        event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_WHITELIST, kickMessage);
    }
}
