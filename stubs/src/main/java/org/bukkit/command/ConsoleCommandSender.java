// Stand-in for org.bukkit.command.ConsoleCommandSender (Bukkit API): what the console is sent is logged.
package org.bukkit.command;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender {
    private final Server server;

    public ConsoleCommandSender(Server server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        // Strips colours; Bukkit's console shows them in colour.
        server.log("INFO", ChatColor.stripColor(message));
    }

    @Override
    public String getName() { return "CONSOLE"; }

    @Override
    public boolean hasPermission(String permission) { return true; }

    @Override
    public boolean isOp() { return true; }
}
