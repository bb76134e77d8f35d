package com.fennoza.listeners;

import com.fennoza.FennoZa;
import com.fennoza.managers.NicknameManager;

import java.util.HashSet;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Resends chat from nicknamed players as a component message in which hovering the nickname shows
 * the real name.
 */
public class ChatListener implements Listener {

    private final FennoZa plugin;
    private final NicknameManager nicknameManager;

    public ChatListener(FennoZa plugin, NicknameManager nicknameManager) {
        this.plugin = plugin;
        this.nicknameManager = nicknameManager;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onAsyncPlayerChat(AsyncPlayerChatEvent event) {
        if (!plugin.isNicknameEnabled()) return;
        // Running at HIGHEST priority means cancellations by lower-priority listeners are
        // respected here.
        if (event.isCancelled()) return;

        Player player = event.getPlayer();
        String nick = nicknameManager.getNickname(player.getUniqueId());
        if (nick == null) return; // Vanilla behaviour

        // Cancel vanilla event to prevent double message
        event.setCancelled(true);

        // Prepare Hover Component
        String hoverFormat = plugin.getConfig().getString("nickname.hover-text", "&7Real Name: &f%player%");
        String hoverText = ChatColor.translateAlternateColorCodes('&', hoverFormat.replace("%player%", player.getName()));
        
        // The nickname is parsed for '§' colour codes only; '&' codes in it are not translated
        // here.
        TextComponent nickComponent = new TextComponent(TextComponent.fromLegacyText(nick));
        nickComponent.setHoverEvent(new HoverEvent(
            HoverEvent.Action.SHOW_TEXT, 
            new Text(hoverText)
        ));

        // Prepare Format
        // Default: <%1$s> %2$s
        String format = plugin.getConfig().getString("nickname.chat-format", "<%1$s> %2$s");
        
        // If %2$s is missing, its index is -1, so this comparison fails and the fallback format is
        // used.
        if (format.contains("%1$s") && format.indexOf("%1$s") < format.indexOf("%2$s")) {
             // Split the format around the name (%1$s) and message (%2$s) placeholders
             ComponentBuilder builder = new ComponentBuilder("");
             
             // 1. Part before %1$s
             int nameIndex = format.indexOf("%1$s");
             String before = format.substring(0, nameIndex);
             builder.append(TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', before)));
             
             // 2. The Nick
             builder.append(nickComponent);
             
             // 3. Part after %1$s and before %2$s; NONE keeps the nick's hover from carrying over
             int messageIndex = format.indexOf("%2$s");
             // The 4 is the placeholder length. For "<%1$s> %2$s", the name is at index 1 and the
             // message at 7, giving before "<", mid "> " and after "".
             String mid = format.substring(nameIndex + 4, messageIndex);
             builder.append(TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', mid)), ComponentBuilder.FormatRetention.NONE);
             
             // 4. The Message
             builder.append(TextComponent.fromLegacyText(event.getMessage()));
             
             // 5. Suffix
             String after = format.substring(messageIndex + 4);
             builder.append(TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', after)));
             
             BaseComponent[] components = builder.create();
             
            // Send to all recipients, iterating over a copy of the recipient set
            for (Player recipient : new HashSet<>(event.getRecipients())) {
                 recipient.spigot().sendMessage(components);
            }
        } else {
             // Fall back to <{Nick}> {Msg} if the format lacks the placeholders or puts the message first
             ComponentBuilder builder = new ComponentBuilder("")
                .append(TextComponent.fromLegacyText("<"))
                .append(nickComponent)
                .append(TextComponent.fromLegacyText("> "), ComponentBuilder.FormatRetention.NONE)
                .append(TextComponent.fromLegacyText(event.getMessage()));
             
             BaseComponent[] components = builder.create();
             
             // Send to each recipient
             for (Player recipient : new HashSet<>(event.getRecipients())) {
                  recipient.spigot().sendMessage(components);
             }
        }
        
        // Also log to console
        String consoleMsg = ChatColor.stripColor(nick) + ": " + event.getMessage(); // No color for console
        Bukkit.getConsoleSender().sendMessage(consoleMsg);
    }
}
