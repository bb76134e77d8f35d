/*
 * Tests the economy commands /pay, /balance, /baltop and /cash and their messages. It also covers
 * paper cash notes redeemed by using them, the Vault Economy provider the plugin registers, and
 * the refusal of bad amounts. vault looks the provider up through the server's services manager,
 * so deposits made through it show up in the plugin's own commands and balances.
 */
package com.fennoza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.md_5.bungee.api.ChatColor;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class EconomyTest extends PluginTest {

    /**
     * getRegistration returns null once the provider is unregistered, so this only works while the
     * plugin is running.
     */
    Economy vault() {
        return server.getServicesManager().getRegistration(Economy.class).getProvider();
    }

    @Test
    void payMovesMoneyInTheCurrencyWordsAndBalancesSurviveARestart() throws Exception {
        // The currency words are placed before the amount, and each carries its own trailing
        // space, giving "coins 25". The singular word is used for an amount of 1.
        start("economy.currency-singular", "coin ", "economy.currency-plural", "coins ");
        Player p1 = join("p1"), p2 = join("p2");
        vault().depositPlayer(p1, 100);
        p1.perform("/pay p2 25");
        assertEquals("You paid p2 coins 25.", last(p1));
        assertEquals("You received coins 25 from p1.", last(p2));
        p1.perform("/pay p2 1");
        assertEquals("You paid p2 coin 1.", last(p1));
        p2.perform("/balance p1");
        // 100 - 25 - 1 = 74 for p1, which leaves p2 with 26.
        assertEquals("p1's balance: coins 74", last(p2));
        p2.perform("/baltop");
        // The last line of the ranking is p2 in second place with 26, behind p1 with 74.
        assertEquals("#2 p2 - coins 26", last(p2));

        // After the restart p2 still has 26, so balances are written to disk and read back.
        restart();
        p2 = join("p2");
        p2.perform("/balance");
        assertEquals("Balance: coins 26", last(p2));
    }

    @Test
    void aCashNoteIsRedeemedByUsingIt() throws Exception {
        start();
        Player p1 = join("p1");
        vault().depositPlayer(p1, 150);
        // Withdrawing 100 from 150 leaves 50 and puts a paper note in slot 0. The first lore line
        // of the note states its value.
        p1.perform("/cash 100");
        ItemStack note = p1.getInventory().getItem(0);
        assertEquals(Material.PAPER, note.getType());
        assertEquals("Value: $100", ChatColor.stripColor(note.getItemMeta().getLore().get(0)));
        assertEquals(50, vault().getBalance(p1));
        // Using the note adds its 100 back, giving 150, and removes the note from slot 0.
        p1.use();
        assertEquals(150, vault().getBalance(p1));
        assertNull(p1.getInventory().getItem(0));

        // A value line alone makes no note: not on renamed paper, nor on another item
        ItemMeta meta = note.getItemMeta();
        ItemStack diamond = new ItemStack(Material.DIAMOND);
        diamond.setItemMeta(meta);
        meta.setDisplayName("Cash Note");
        ItemStack renamed = new ItemStack(Material.PAPER);
        renamed.setItemMeta(meta);
        // Using either fake must leave the balance at 150.
        for (ItemStack fake : new ItemStack[] {renamed, diamond}) {
            p1.getInventory().setItem(0, fake);
            p1.use();
            assertEquals(150, vault().getBalance(p1));
        }
    }

    @Test
    void theVaultProviderMovesTheBalancesThatBalanceShowsAndIsUnregisteredOnStop() throws Exception {
        start();
        Player p1 = join("p1");
        Economy eco = vault();
        // The registered provider is the same object the plugin hands out.
        assertSame(plugin.getEconomyProvider(), eco);
        eco.depositPlayer(p1, 40);
        assertTrue(eco.withdrawPlayer(p1, 15).transactionSuccess());
        p1.perform("/balance");
        assertEquals("Balance: $25", last(p1));
        assertTrue(eco.has(p1, 25));
        // Withdrawing 26 from a balance of 25 fails with an error message and leaves the balance
        // at 25.
        EconomyResponse r = eco.withdrawPlayer(p1, 26);
        assertFalse(r.transactionSuccess());
        assertEquals("Insufficient funds.", r.errorMessage);
        assertEquals(25, eco.getBalance(p1));

        server.stop();
        assertNull(server.getServicesManager().getRegistration(Economy.class));
        // Clearing server keeps the @AfterEach stop from stopping the same server a second time.
        server = null;
    }

    @Test
    void shortFundsAndBadAmountsAreRefusedAndMoveNothing() throws Exception {
        start();
        Player p1 = join("p1"), p2 = join("p2");
        vault().depositPlayer(p1, 10);
        // The cases are: more than the balance, zero, a negative amount, text, NaN, paying
        // oneself, and a player who is not online. Messages are cleared first so that got sees
        // only this attempt, and the pay string names the failing case.
        for (String pay : new String[] {"p2 11", "p2 0", "p2 -5", "p2 abc", "p2 NaN", "p1 5", "nobody 5"}) {
            p1.messages().clear();
            p1.perform("/pay " + pay);
            assertFalse(got(p1, "You paid"), pay);
        }
        assertEquals("Player 'nobody' is not online.", last(p1));
        // The /cash cases are: more than the balance, zero, a fractional amount and text.
        for (String cash : new String[] {"11", "0", "1.5", "x"}) {
            p1.perform("/cash " + cash);
            assertFalse(last(p1).startsWith("Withdrew"), cash);
        }
        // None of the refused commands moved money or created a note.
        assertEquals(10, vault().getBalance(p1));
        assertEquals(0, vault().getBalance(p2));
        assertNull(p1.getInventory().getItem(0));
    }
}
