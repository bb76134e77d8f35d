/*
 * Tests bans from start to finish. /ban kicks the target and blocks rejoining until /unban, tab
 * completion offers the right names, and the permission check applies. Also tests the duration
 * parser and formatters directly. Finally fires pre-login events to read the kick messages, and
 * shows that expired bans are dropped when read.
 */
package com.fennoza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fennoza.commands.BanCommand;
import com.fennoza.managers.BanManager;
import com.fennoza.managers.MaintenanceManager;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.junit.jupiter.api.Test;

class BanTest extends PluginTest {

    @Test
    void banKicksAndRefusesUntilUnban() throws Exception {
        start();
        // Only p1 is made op; p2 stays non-op, which the permission check at the end relies on.
        server.setOp("p1", true);
        Player p1 = join("p1");
        Player p2 = join("p2");
        // Sorted so the assertion does not depend on completion order; the candidates include the
        // sender itself.
        assertEquals(List.of("p1", "p2"), server.tabComplete(p1, "ban ").stream().sorted().toList());
        p1.perform("/ban p2 1h griefing");
        assertFalse(p2.isOnline());
        // join returns null when the login is refused, so this shows the ban holds.
        assertNull(join("p2"));
        // Unlike /ban, /unban completes only banned names.
        assertEquals(List.of("p2"), server.tabComplete(p1, "unban "));
        p1.perform("/unban p2");
        p2 = join("p2");
        assertNotNull(p2);
        p1.perform("/unban p2");
        assertEquals("p2 is not banned.", last(p1));
        p2.perform("/ban p1");
        assertEquals("You do not have permission to use this command.", last(p2));
    }

    @Test
    void durationsParseEachUnitAndFormat() {
        assertEquals(30_000, MaintenanceManager.parseDuration("30s"));
        // The unit is case-insensitive here: "10M" is 10 × 60 000 ms, i.e. minutes.
        assertEquals(600_000, MaintenanceManager.parseDuration("10M"));
        assertEquals(7_200_000, MaintenanceManager.parseDuration("2h"));
        assertEquals(86_400_000, MaintenanceManager.parseDuration("1d"));
        assertEquals(604_800_000, MaintenanceManager.parseDuration("1w"));
        // A null, empty, bare-number, decimal, unknown-unit and digit-free input all give -1; bad
        // is passed as the assertion message, so a failure names the input.
        for (String bad : new String[] {null, "", "5", "1.5h", "5y", "hh"}) {
            assertEquals(-1, MaintenanceManager.parseDuration(bad), bad);
        }
        assertEquals("<1s", MaintenanceManager.formatDuration(999));
        assertEquals("1h 1m 1s", MaintenanceManager.formatDuration(3_661_000));
        // 90 061 000 ms is 1d 1h 1m 1s, yet the seconds are dropped from the output.
        assertEquals("1d 1h 1m", MaintenanceManager.formatDuration(90_061_000));
        assertEquals("Permanent", BanCommand.formatDurationString(-1));
    }

    @Test
    void loginMessagesAndExpiryOnRead() throws Exception {
        start();
        // With no duration and no reason the ban is permanent, and the banner is recorded as
        // "Console".
        server.dispatchCommand(server.getConsoleSender(), "ban p2");
        BanManager bans = plugin.getBanManager();
        UUID p2 = server.getOfflinePlayer("p2").getUniqueId();
        assertEquals("Console", bans.getBan(p2).getBannedBy());
        assertEquals("You have been banned!\nReason: No reason given", login("p2"));

        server.dispatchCommand(server.getConsoleSender(), "ban p2 2h spam now");
        // The regex also accepts "1h 59m 59s" because time passes between the ban and the login.
        assertTrue(login("p2").matches("You have been temporarily banned!\nReason: spam now\nExpires: (2h|1h 59m 59s)"));

        // The expiry is already in the past, so the login below must succeed.
        bans.ban(p2, "old", "Console", System.currentTimeMillis() - 1);
        assertNotNull(join("p2"));
        // Reading the expired ban at login removes it from bans.yml too.
        assertFalse(Files.readString(dir.resolve("plugins/FennoZa/bans.yml")).contains(p2.toString()));
        bans.ban(p2, "old", "Console", System.currentTimeMillis() - 1);
        // getBannedPlayers also drops expired entries instead of listing them.
        assertTrue(bans.getBannedPlayers().isEmpty());
    }

    private String login(String name) {
        // Fires the pre-login event directly, so the kick message can be read without joining;
        // stripColor makes the text comparison ignore colour codes.
        AsyncPlayerPreLoginEvent event = new AsyncPlayerPreLoginEvent(name, server.getOfflinePlayer(name).getUniqueId());
        server.getPluginManager().callEvent(event);
        return ChatColor.stripColor(event.getKickMessage());
    }
}
