/*
 * Runs a two-player item trade through a pair of 54-slot chest views owned by one session. Each
 * player puts items in the left block of their own view; syncBoth copies that block into the other
 * player's right block, and the ready buttons in the bottom row toggle readiness. When both
 * players are ready, a one-second timer counts down and executeTrade swaps the offered items; any
 * item change or ready click during the countdown stops it. The completed flag lets only the first
 * of executeTrade, cancelTrade or cancelForPlayer run, and each of them ends by removing the
 * session from the trade manager.
 */
package com.fennoza.model;

import com.fennoza.FennoZa;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitTask;

public class TradeSession implements InventoryHolder {

    private final FennoZa plugin;
    private final UUID player1;
    private final UUID player2;
    /**
     * Each player's own view; both name this session as their holder, so an inventory event can be
     * traced back to the session.
     */
    private final Inventory invP1;
    private final Inventory invP2;

    private boolean player1Ready;
    private boolean player2Ready;
    /**
     * True from startCountdown until the trade runs or is cancelled; while it is true, every ready
     * button shows orange "Trading...".
     */
    private boolean countdownActive;
    private BukkitTask countdownTask;
    private boolean completed;
    private int countdownRemaining;

    // Left side slots for 6-row inventory
    public static final int[] LEFT_SLOTS = {0, 1, 2, 3, 9, 10, 11, 12, 18, 19, 20, 21, 27, 28, 29, 30, 36, 37, 38, 39};
    // Right side slots for 6-row inventory
    public static final int[] RIGHT_SLOTS = {5, 6, 7, 8, 14, 15, 16, 17, 23, 24, 25, 26, 32, 33, 34, 35, 41, 42, 43, 44};
    /**
     * Column 4 of the first five rows divides the two sides, and the bottom row is locked except
     * for the ready buttons at 47 and 51; slot 49 is later overwritten with the status book.
     */
    public static final Set<Integer> LOCKED_SLOTS = Set.of(4, 13, 22, 31, 40, 45, 46, 48, 49, 50, 52, 53);

    public static final int READY_LEFT = 47;
    public static final int READY_RIGHT = 51;

    public TradeSession(FennoZa plugin, Player player1, Player player2) {
        this.plugin = plugin;
        this.player1 = player1.getUniqueId();
        this.player2 = player2.getUniqueId();

        String title1 = ChatColor.DARK_PURPLE + "Trading with " + player2.getName();
        String title2 = ChatColor.DARK_PURPLE + "Trading with " + player1.getName();

        // Fifty-four slots give six rows of nine: rows 0–4 hold the two four-column trade areas,
        // and row 5 holds the controls.
        this.invP1 = Bukkit.createInventory(this, 54, title1);
        this.invP2 = Bukkit.createInventory(this, 54, title2);

        initGUI();
    }

    private void initGUI() {
        ItemStack separator = createNamedItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        ItemStack centerStatus = createNamedItem(Material.BOOK, ChatColor.YELLOW + "Trade");

        for (Inventory inv : new Inventory[]{invP1, invP2}) {
            // Clear trade slots
            for (int slot : LEFT_SLOTS) inv.setItem(slot, null);
            for (int slot : RIGHT_SLOTS) inv.setItem(slot, null);

            // Fill locked slots with separators
            for (int slot : LOCKED_SLOTS) {
                inv.setItem(slot, separator);
            }

            // Center status
            inv.setItem(49, centerStatus);
        }

        updateReadyInBoth();
    }

    /**
     * An active countdown overrides the individual flag, so both buttons turn orange together.
     */
    private ItemStack readyItem(boolean ready) {
        return createNamedItem(
                countdownActive ? Material.ORANGE_WOOL : ready ? Material.LIME_WOOL : Material.RED_WOOL,
                countdownActive ? ChatColor.GOLD + "Trading..." : ready ? ChatColor.GREEN + "Ready" : ChatColor.RED + "Not Ready"
        );
    }

    /**
     * Each player sees their own status at READY_LEFT and the partner's at READY_RIGHT, matching
     * which side holds whose items.
     */
    public void updateReadyInBoth() {
        invP1.setItem(READY_LEFT, readyItem(player1Ready));
        invP1.setItem(READY_RIGHT, readyItem(player2Ready));
        invP2.setItem(READY_LEFT, readyItem(player2Ready));
        invP2.setItem(READY_RIGHT, readyItem(player1Ready));
    }

    public void syncBoth() {
        // Index i pairs slots in the same row five columns apart; for i = 5, left slot 10 (row 1,
        // column 1) mirrors to right slot 15 (row 1, column 6).
        for (int i = 0; i < LEFT_SLOTS.length; i++) {
            ItemStack p1Item = invP1.getItem(LEFT_SLOTS[i]);
            ItemStack p2Item = invP2.getItem(LEFT_SLOTS[i]);

            // Show P1's offer in P2's right side
            invP2.setItem(RIGHT_SLOTS[i], p1Item);
            // Show P2's offer in P1's right side
            invP1.setItem(RIGHT_SLOTS[i], p2Item);
        }

        updateReadyInBoth();
    }

    /**
     * runTask runs syncBoth on a later server tick, so the mirroring reads the contents after the
     * calling event handler has returned.
     */
    public void scheduleSync() {
        Bukkit.getScheduler().runTask(plugin, this::syncBoth);
    }

    public void toggleReadyFor(UUID uuid) {
        if (completed) return;

        // If countdown is active and player clicks ready/confirmed, cancel everything
        if (countdownActive) {
            // Only the clicker is reset; the partner stays ready, so one more click from the
            // clicker restarts the countdown.
            cancelCountdown();
            // Reset the clicking player to not ready
            if (uuid.equals(player1)) {
                player1Ready = false;
            } else if (uuid.equals(player2)) {
                player2Ready = false;
            }
            sendBoth(ChatColor.RED + "Trade cancelled.");
            updateReadyInBoth();
            return;
        }

        // A UUID belonging to neither player changes no flag, but the button refresh and the
        // both-ready check below still run.
        if (uuid.equals(player1)) {
            player1Ready = !player1Ready;
        } else if (uuid.equals(player2)) {
            player2Ready = !player2Ready;
        }

        updateReadyInBoth();

        if (player1Ready && player2Ready) {
            startCountdown();
        }
    }

    private void cancelCountdown() {
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        countdownActive = false;
    }

    public void setNotReady(UUID uuid) {
        // Cancel countdown immediately if any item is added/removed
        if (countdownActive) {
            cancelCountdown();
        }

        // Only the player whose offer changed loses ready status and the partner keeps theirs, yet
        // the countdown is stopped either way and both players are told.
        if (uuid.equals(player1)) {
            player1Ready = false;
        } else if (uuid.equals(player2)) {
            player2Ready = false;
        }

        sendBoth(ChatColor.RED + "Trade items changed — ready status reset.");
        sendBothActionBar(ChatColor.RED + "Ready status reset!");
        updateReadyInBoth();
    }

    /**
     * Bukkit.getPlayer returns null for offline players, so messages skip anyone who has left.
     */
    private void sendBoth(String message) {
        Player p1 = Bukkit.getPlayer(player1);
        Player p2 = Bukkit.getPlayer(player2);
        if (p1 != null && p1.isOnline()) p1.sendMessage(message);
        if (p2 != null && p2.isOnline()) p2.sendMessage(message);
    }

    private void sendBothActionBar(String message) {
        Player p1 = Bukkit.getPlayer(player1);
        Player p2 = Bukkit.getPlayer(player2);
        TextComponent c = new TextComponent(message);
        if (p1 != null && p1.isOnline()) {
            p1.spigot().sendMessage(ChatMessageType.ACTION_BAR, c);
        }
        if (p2 != null && p2.isOnline()) {
            p2.spigot().sendMessage(ChatMessageType.ACTION_BAR, c);
        }
    }

    private void startCountdown() {
        countdownActive = true;
        countdownRemaining = plugin.getTradeCooldownSeconds();
        updateReadyInBoth();

        Player p1 = Bukkit.getPlayer(player1);
        Player p2 = Bukkit.getPlayer(player2);
        // A partner who is offline at the moment both become ready cancels the whole trade and
        // returns the items instead of starting the timer.
        if (p1 == null || !p1.isOnline() || p2 == null || !p2.isOnline()) {
            cancelTrade("A player disconnected during trade.");
            return;
        }

        // The first run comes on the next tick, then one every 20 ticks (about a second); with a
        // configured 3 it shows 3, 2, 1 and trades on the fourth run, while 0 trades on the first
        // run.
        countdownTask = plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            // Stops the timer itself when the session has finished or the countdown flag was
            // cleared.
            if (completed || !countdownActive) {
                if (countdownTask != null) countdownTask.cancel();
                return;
            }

            Player pp1 = Bukkit.getPlayer(player1);
            Player pp2 = Bukkit.getPlayer(player2);
            // Presence is re-checked every second, so a logout mid-countdown cancels the trade and
            // returns items to whoever is still online.
            if (pp1 == null || !pp1.isOnline() || pp2 == null || !pp2.isOnline()) {
                cancelTrade("A player disconnected during trade.");
                return;
            }

            // Send countdown to both players hotbar
            if (countdownRemaining > 0) {
                String msg = ChatColor.GOLD + "Trade in " + ChatColor.YELLOW + countdownRemaining + ChatColor.GOLD + " second" + (countdownRemaining != 1 ? "s" : "") + "...";
                TextComponent c = new TextComponent(msg);
                pp1.spigot().sendMessage(ChatMessageType.ACTION_BAR, c);
                pp2.spigot().sendMessage(ChatMessageType.ACTION_BAR, c);
                countdownRemaining--;
            } else {
                // The timer is cancelled before trading, so the swap cannot run twice.
                countdownTask.cancel();
                countdownTask = null;
                executeTrade(pp1, pp2);
            }
        }, 0L, 20L);
    }

    private void executeTrade(Player p1, Player p2) {
        // Setting completed first makes any later cancelTrade or cancelForPlayer call return
        // early, so swapped items cannot be handed back again.
        if (completed) return;
        completed = true;
        countdownActive = false;

        // Collect items BEFORE clearing — both players' left side
        List<ItemStack> p1Items = new ArrayList<>();
        List<ItemStack> p2Items = new ArrayList<>();

        // Clones are taken before the slots are nulled, so the lists keep the stacks after the
        // view is emptied; empty and air slots are skipped.
        for (int slot : LEFT_SLOTS) {
            ItemStack item = invP1.getItem(slot);
            if (item != null && !item.getType().isAir()) {
                p1Items.add(item.clone());
                invP1.setItem(slot, null);
            }
        }
        for (int slot : LEFT_SLOTS) {
            ItemStack item = invP2.getItem(slot);
            if (item != null && !item.getType().isAir()) {
                p2Items.add(item.clone());
                invP2.setItem(slot, null);
            }
        }

        // Also wipes the mirrored right blocks, so no copy of an offer stays visible.
        clearBoth();

        // Give each player the other's items
        for (ItemStack item : p1Items) {
            // addItem returns the stacks that did not fit, and these are dropped at the receiver's
            // location, so nothing is lost when the inventory is full.
            for (ItemStack left : p2.getInventory().addItem(item).values()) {
                p2.getWorld().dropItemNaturally(p2.getLocation(), left);
            }
        }
        for (ItemStack item : p2Items) {
            for (ItemStack left : p1.getInventory().addItem(item).values()) {
                p1.getWorld().dropItemNaturally(p1.getLocation(), left);
            }
        }

        p1.sendMessage(ChatColor.GREEN + "Trade completed!");
        p2.sendMessage(ChatColor.GREEN + "Trade completed!");
        p1.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(ChatColor.GREEN + "Trade successful!"));
        p2.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(ChatColor.GREEN + "Trade successful!"));

        p1.closeInventory();
        p2.closeInventory();
        plugin.getTradeManager().removeSession(this);
    }

    /**
     * Cancels from either side: it stops the timer, hands each online player back their own
     * left-block items and closes both views.
     */
    public void cancelTrade(String reason) {
        if (completed) return;
        completed = true;
        countdownActive = false;
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }

        returnAllItems();

        Player p1 = Bukkit.getPlayer(player1);
        Player p2 = Bukkit.getPlayer(player2);
        if (p1 != null && p1.isOnline()) {
            p1.sendMessage(ChatColor.RED + "Trade cancelled: " + reason);
            p1.closeInventory();
        }
        if (p2 != null && p2.isOnline()) {
            p2.sendMessage(ChatColor.RED + "Trade cancelled: " + reason);
            p2.closeInventory();
        }

        plugin.getTradeManager().removeSession(this);
    }

    /**
     * Used when one specific player leaves: the partner is looked up before items are returned,
     * and the leaving player is messaged and closed without an online check.
     */
    public void cancelForPlayer(Player leavingPlayer, String reason) {
        if (completed) return;
        completed = true;
        countdownActive = false;
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }

        Player other = getOtherPlayer(leavingPlayer);

        // Each player gets back only their own left-block items; clearBoth then empties every
        // trade slot in both views, including the mirrored copies.
        returnAllItems();

        clearBoth();

        if (other != null && other.isOnline()) {
            other.sendMessage(ChatColor.RED + "Trade cancelled: " + reason);
            other.closeInventory();
        }
        leavingPlayer.sendMessage(ChatColor.RED + "Trade cancelled: " + reason);
        leavingPlayer.closeInventory();

        plugin.getTradeManager().removeSession(this);
    }

    private void clearBoth() {
        for (int slot : LEFT_SLOTS) { invP1.setItem(slot, null); invP2.setItem(slot, null); }
        for (int slot : RIGHT_SLOTS) { invP1.setItem(slot, null); invP2.setItem(slot, null); }
    }

    private void returnAllItems() {
        returnItemsFrom(Bukkit.getPlayer(player1), invP1, LEFT_SLOTS);
        returnItemsFrom(Bukkit.getPlayer(player2), invP2, LEFT_SLOTS);
    }

    /**
     * Returns the stacks in the given slots to the player, dropping any overflow at their location
     * and nulling each slot afterwards; nothing happens when the player is null or offline.
     */
    private void returnItemsFrom(Player player, Inventory inv, int[] slots) {
        if (player == null || !player.isOnline()) return;
        for (int slot : slots) {
            ItemStack item = inv.getItem(slot);
            if (item != null && !item.getType().isAir()) {
                for (ItemStack left : player.getInventory().addItem(item).values()) {
                    player.getWorld().dropItemNaturally(player.getLocation(), left);
                }
                inv.setItem(slot, null);
            }
        }
    }

    /**
     * Returns null when the given player is in neither seat, or when the partner is offline, since
     * Bukkit.getPlayer finds only online players.
     */
    public Player getOtherPlayer(Player player) {
        UUID uuid = player.getUniqueId();
        if (uuid.equals(player1)) return Bukkit.getPlayer(player2);
        if (uuid.equals(player2)) return Bukkit.getPlayer(player1);
        return null;
    }

    public Inventory getInventoryP1() { return invP1; }
    public Inventory getInventoryP2() { return invP2; }
    public UUID getPlayer1() { return player1; }
    public UUID getPlayer2() { return player2; }
    public boolean isCountdownActive() { return countdownActive; }
    public boolean isCompleted() { return completed; }

    public boolean hasPlayer(UUID uuid) {
        return uuid.equals(player1) || uuid.equals(player2);
    }

    /**
     * The holder contract exposes a single inventory, so this returns player 1's view; player 2's
     * view comes from getInventoryP2.
     */
    public Inventory getInventory() {
        return invP1;
    }

    /**
     * Item meta can be null for materials that have none, in which case the item is returned
     * unnamed.
     */
    private ItemStack createNamedItem(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            item.setItemMeta(meta);
        }
        return item;
    }
}
