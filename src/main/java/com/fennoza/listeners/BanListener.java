/*
 * Rejects banned players at the asynchronous pre-login stage, before they join. It asks the ban
 * manager whether the incoming UUID is banned and fetches the ban record. It then picks a
 * permanent or temporary kick template from the config, falling back to a built-in default, and
 * fills in the placeholders. Finally it translates '&' color codes and refuses the login with a
 * banned result.
 */
package com.fennoza.listeners;

import com.fennoza.FennoZa;
import com.fennoza.commands.BanCommand;
import com.fennoza.managers.BanManager;
import com.fennoza.model.PlayerBan;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

public class BanListener implements Listener {

    private final FennoZa plugin;
    private final BanManager banManager;

    public BanListener(FennoZa plugin, BanManager banManager) {
        this.plugin = plugin;
        this.banManager = banManager;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerPreLogin(AsyncPlayerPreLoginEvent event) {
        if (!banManager.isBanned(event.getUniqueId())) return;

        PlayerBan ban = banManager.getBan(event.getUniqueId());
        // The isBanned check comes first, but a null record from getBan still lets the login
        // through.
        if (ban == null) return;

        // Permanent and temporary bans read separate config keys, and only the temporary default
        // shows %expires%.
        String configKey = ban.isPermanent() ? "ban.kick-message" : "ban.temp-kick-message";
        String defaultMsg = ban.isPermanent()
                ? "&cYou have been banned!\n&7Reason: &f%reason%"
                : "&cYou have been temporarily banned!\n&7Reason: &f%reason%\n&7Expires: &f%expires%";

        String message = plugin.getConfig().getString(configKey, defaultMsg);
        // Literal "\n" sequences from config become real line breaks. For a permanent ban, -1 goes
        // to the duration formatter. Otherwise it gets the remaining milliseconds, so an expiry
        // one minute away passes about 60000.
        message = ChatColor.translateAlternateColorCodes('&',
                message.replace("\\n", "\n")
                        .replace("%reason%", ban.getReason())
                        .replace("%banned-by%", ban.getBannedBy())
                        .replace("%expires%", BanCommand.formatDurationString(
                                ban.isPermanent() ? -1L : ban.getExpiry() - System.currentTimeMillis()))
        );

        event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED, message);
    }
}
