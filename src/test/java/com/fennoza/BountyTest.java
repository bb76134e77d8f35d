/*
 * Tests bounties. Manual bounties are paid from the placer's balance, and a kill pays the victim's
 * bounty to the killer, whose own bounty then grows. computeAmount accepts either a percent of the
 * balance or a fixed amount, and removal is admin-only. A death with no killer, or a self-hit,
 * pays nothing, but a quit pays the last player who hit the quitter. A restart checks that
 * bounties persist.
 */
package com.fennoza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fennoza.managers.BountyManager;
import com.fennoza.managers.EconomyManager;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class BountyTest extends PluginTest {

    double bounty(Player p) {
        return plugin.getBountyManager().getBounty(p.getUniqueId());
    }

    double balance(Player p) {
        return plugin.getEconomyManager().getBalance(p.getUniqueId());
    }

    @Test
    void aPlacedBountyIsPaidToTheKillerWhoGainsTheAggressiveBounty() throws Exception {
        start();
        Player p1 = join("p1"), p2 = join("p2"), p3 = join("p3");
        plugin.getEconomyManager().deposit(p1.getUniqueId(), 100);
        p1.perform("/bounty add p2 50");
        p1.perform("/bounty add p3 20");
        // 100 minus the 50 and 20 placed leaves 30.
        assertEquals(30, balance(p1));
        p1.perform("/bounty");
        // last returns only the final line of the list, here p3's entry.
        assertEquals("p3 - $20", last(p1));
        p1.perform("/bounty p2");
        assertEquals("p2 has a bounty of $50.", last(p1));

        // A hit of 20 brings p2 from full health to 0, so p3 is the killer.
        p3.hit(p2, 20);
        assertTrue(got(p3, "You claimed $50 bounty for killing p2!"));
        assertTrue(got(p2, "p3 claimed your bounty of $50!"));
        assertEquals(0, bounty(p2));
        // p3 ends with no money and a bounty 50 higher than the 20 placed on it.
        assertEquals(70, bounty(p3));
        assertEquals(0, balance(p3));

        // After the restart, the value read back shows bounties are saved and reloaded.
        restart();
        p1 = join("p1");
        p1.perform("/bounty p3");
        assertEquals("p3 has a bounty of $70.", last(p1));
    }

    @Test
    void computeAmountTakesAPercentOfTheBalanceAFixedAmountOrZeroForBadText() throws Exception {
        start();
        Player p1 = join("p1");
        BountyManager bounties = plugin.getBountyManager();
        EconomyManager eco = plugin.getEconomyManager();
        eco.deposit(p1.getUniqueId(), 2500);
        // 10% of 2500 is 250; a plain number is taken as it is.
        assertEquals(250, bounties.computeAmount("10%", p1.getUniqueId()));
        assertEquals(500, bounties.computeAmount("500", p1.getUniqueId()));
        // Text that does not parse, with or without a "%", gives 0.
        assertEquals(0, bounties.computeAmount("abc", p1.getUniqueId()));
        assertEquals(0, bounties.computeAmount("x%", p1.getUniqueId()));
        // This leaves the balance at -500, and a percent of a negative balance yields 0 rather
        // than a negative bounty.
        eco.withdrawUnchecked(p1.getUniqueId(), 3000);
        assertEquals(0, bounties.computeAmount("10%", p1.getUniqueId()));
    }

    @Test
    void removeIsForAdminsAndCappedAtTheBountyAndManualAddCanBeOff() throws Exception {
        start("bounty.manual-bounty-enabled", false);
        Player p1 = join("p1"), p2 = join("p2");
        plugin.getEconomyManager().deposit(p1.getUniqueId(), 100);
        p1.perform("/bounty add p2 50");
        assertEquals("Manual bounties are disabled.", last(p1));
        // Added directly because the command path is switched off in this test.
        plugin.getBountyManager().addBounty(p2.getUniqueId(), 100);
        p1.perform("/bounty remove p2 30");
        assertEquals("You don't have permission to do that.", last(p1));
        server.setOp("p1", true);
        p1.perform("/bounty remove p2 30");
        assertEquals(70, bounty(p2));
        // The removal is capped at the bounty: 250 asked, 70 removed, leaving 0.
        p1.perform("/bounty remove p2 250");
        assertEquals("Removed $70 from p2's bounty. It is now $0.", last(p1));
        p1.perform("/bounty remove p2 5");
        assertEquals("p2 has no bounty.", last(p1));
        // p1's money is untouched: the refused manual add took nothing, and removal refunds
        // nothing.
        assertEquals(100, balance(p1));
    }

    @Test
    void noPayoutForASuicideOrAnUnknownKillerButTheLastHitterOfAQuitterIsPaid() throws Exception {
        start("bounty.aggressive-amount", "10%");
        Player p1 = join("p1"), p2 = join("p2");
        plugin.getBountyManager().addBounty(p2.getUniqueId(), 40);
        // A death with no killer leaves the bounty in place.
        p2.setHealth(0);
        p2.hit(p2, 20);
        assertEquals(40, bounty(p2));
        assertEquals(0, balance(p2));

        plugin.getEconomyManager().deposit(p1.getUniqueId(), 100);
        p1.hit(p2, 1);
        server.quit(p2);
        assertEquals(0, bounty(p2));
        // On the quit, p1 is paid 40, and 10% of its 100 balance moves into its own bounty: 100 +
        // 40 − 10 = 130.
        assertEquals(10, bounty(p1));
        assertEquals(130, balance(p1));

        // That death used up p1's hit, so a later death with no killer pays nobody
        p2 = join("p2");
        plugin.getBountyManager().addBounty(p2.getUniqueId(), 40);
        p2.setHealth(0);
        // The bounty is still 40, so nobody was paid.
        assertEquals(40, bounty(p2));
    }
}
