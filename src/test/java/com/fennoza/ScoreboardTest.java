/*
 * Tests the sidebar and action bar built from scoreboard.yml and actionbar.yml. It covers
 * placeholders filled in, colour codes removed, per-player off, on and toggle, admin-only reload,
 * feature switches, and the balance, bounty and claim placeholders following their own features.
 * files writes both YAML files before start or reload. shown returns what a player currently sees,
 * which the tests compare as a list.
 */
package com.fennoza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fennoza.model.ChunkClaim;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.junit.jupiter.api.Test;

class ScoreboardTest extends PluginTest {

    void files(String title, String lines, String bar) throws Exception {
        Path folder = Files.createDirectories(dir.resolve("plugins/FennoZa"));
        // Lines are written as an inline YAML list, so callers pass each line already quoted.
        Files.writeString(folder.resolve("scoreboard.yml"), "title: '" + title + "'\nlines: [" + lines + "]\n");
        Files.writeString(folder.resolve("actionbar.yml"), "message: '" + bar + "'\n");
    }

    /** The sidebar's title and lines, then the action bar, as the player sees them. */
    static List<String> shown(Player p) {
        List<String> look = p.look();
        return look.subList(1, look.size() - 1);
    }

    @Test
    void sidebarAndActionBarShowTheFilesFilledIn() throws Exception {
        files("&aT %player%", "'&7--', '%player% %online%/%max-players%', '', '%world% %x% %y% %z%', '', '%tps%', '&7--'",
                "&e%player% %x% %balance%");
        start();
        Player p1 = join("p1");
        join("p2");
        p1.move(10, 70, -5, null);
        seconds(1);
        // Each line gets two leading spaces. The two blank lines become runs of spaces of
        // different lengths, seven and five, so they stay separate lines. 2/20 is online over max
        // players.
        assertEquals(List.of("sidebar: T p1", "  --", "  p1 2/20", "       ", "  world 10 70 -5", "     ", "  20.0", "  --",
                "action bar: p1 10 $0"), shown(p1));
    }

    @Test
    void offClearsOnlyThatPlayerOnAndToggleBringItBack() throws Exception {
        files("T", "'%x%'", "%x%");
        start();
        Player p1 = join("p1"), p2 = join("p2");
        seconds(1);
        p1.perform("/scoreboard off");
        p1.perform("/actionbar off");
        p1.move(3, 64, 0, null);
        seconds(1);
        // With both turned off, p1's action bar stays at 0 though p1 moved to x = 3. p2 is
        // unaffected.
        assertEquals(List.of("action bar: 0"), shown(p1));
        assertEquals(List.of("sidebar: T", "  0", "action bar: 0"), shown(p2));
        p1.perform("/scoreboard toggle");
        p1.perform("/actionbar toggle");
        seconds(1);
        // Toggling brings both back, and both now show x = 3.
        assertEquals(List.of("sidebar: T", "  3", "action bar: 3"), shown(p1));
        p1.perform("/scoreboard toggle");
        assertEquals("Scoreboard disabled.", last(p1));
        p1.perform("/actionbar on");
        assertEquals("Actionbar enabled.", last(p1));
    }

    @Test
    void reloadPicksUpTheEditedFilesForAdminsOnly() throws Exception {
        files("Old", "'a'", "old");
        start();
        Player p1 = join("p1"), p2 = join("p2");
        server.setOp("p1", true);
        files("New", "'b'", "new");
        p2.perform("/scoreboard reload");
        assertEquals("You don't have permission to do that.", last(p2));
        p1.perform("/scoreboard reload");
        p1.perform("/actionbar reload");
        assertEquals("Actionbar reloaded.", last(p1));
        seconds(1);
        // The reload by p1 changes what p2 sees, so it applies to every player.
        assertEquals(List.of("sidebar: New", "  b", "action bar: new"), shown(p2));
    }

    @Test
    void featureSwitchedOffSaysDisabledAndShowsNothing() throws Exception {
        start("features.scoreboard-system", false, "features.actionbar-system", false);
        Player p1 = join("p1");
        seconds(1);
        p1.perform("/scoreboard on");
        assertEquals("Scoreboard is disabled.", last(p1));
        p1.perform("/actionbar on");
        assertEquals("Actionbar is disabled.", last(p1));
        seconds(1);
        assertNull(p1.getScoreboard().getObjective(DisplaySlot.SIDEBAR));
        assertNull(p1.getLastActionBar());
    }

    @Test
    void balanceBountyAndClaimsFollowTheirFeatures() throws Exception {
        files("T", "'%balance% %bounty% %claims%'", "%balance% %bounty% %claims%");
        start("economy.currency-singular", "coin ", "economy.currency-plural", "coins ");
        Player p1 = join("p1"), p2 = join("p2");
        plugin.getEconomyManager().deposit(p1.getUniqueId(), 1);
        plugin.getEconomyManager().deposit(p2.getUniqueId(), 1234.56);
        plugin.getBountyManager().addBounty(p2.getUniqueId(), 2500);
        plugin.getChunkManager().claim(new ChunkClaim("world", 0, 0, p2.getUniqueId()));
        seconds(1);
        // p1's balance of 1 uses the singular word. p2's 1234.56 is rounded and grouped to 1,235,
        // the bounty of 2500 shows as 2,500, and the one claim counts as 1.
        assertEquals(List.of("sidebar: T", "  coin 1 0 0", "action bar: coin 1 0 0"), shown(p1));
        assertEquals(List.of("sidebar: T", "  coins 1,235 2,500 1", "action bar: coins 1,235 2,500 1"), shown(p2));
        server.stop();
        start("features.economy-system", false, "features.bounty-system", false,
                "features.chunk-claim-system", false);
        p2 = join("p2");
        seconds(1);
        // With the three features off, balance shows N/A and bounty and claims show 0.
        assertEquals(List.of("sidebar: T", "  N/A 0 0", "action bar: N/A 0 0"), shown(p2));
    }
}
