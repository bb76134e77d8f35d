/*
 * Runs a chest-menu chunk claim flow: the command opens a 54-slot map of the 5x5 chunks around the
 * player, and clicks on that map either claim a free chunk or open a settings or confirm-unclaim
 * menu for one of the player's own. The three menus are told apart only by their view titles. The
 * click and close handlers share per-player state through UUID-keyed maps: the map centre, the
 * chunk key whose settings are open, the key awaiting unclaim confirmation and the time of the
 * last map click. Chunk keys are parsed as world;x;z strings split on semicolons. Claims and
 * unclaims go through ChunkManager, and settings toggles are followed by its save call.
 */
package com.fennoza.commands;

import com.fennoza.FennoZa;
import com.fennoza.managers.ChunkManager;
import com.fennoza.model.ChunkClaim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Acts as command executor, tab completer and event listener at once, so the menus it opens are
 * handled by its own click and close handlers.
 */
public class ClaimCommand implements CommandExecutor, TabCompleter, Listener {

    private final FennoZa plugin;
    private final ChunkManager chunkManager;

    /**
     * GRID_OFFSET does two jobs: it is the index of the centre cell (2 of 0-4), giving chunk
     * offsets -2..+2, and it is the column shift that places the grid in columns 2-6 of each
     * 9-slot row.
     */
    private static final int GRID_SIZE = 5; // 5x5 map
    private static final int GRID_OFFSET = 2; // center of the 5x5
    private static final String MAIN_TITLE = ChatColor.DARK_GRAY + "Claim Map";
    private static final String SETTINGS_TITLE = ChatColor.DARK_GRAY + "Chunk Settings";
    private static final String CONFIRM_TITLE = ChatColor.DARK_GRAY + "Confirm Unclaim";
    /**
     * Holds the world;x;z key of the chunk whose settings menu a player has open; openSettings
     * sets it and closing that menu clears it.
     */
    private final Map<UUID, String> settingsView = new HashMap<>();
    /**
     * Holds the key a player is being asked to confirm unclaiming; the confirm menu's clicks read
     * the chunk only from here.
     */
    private final Map<UUID, String> pendingUnclaim = new HashMap<>();
    /**
     * Time in milliseconds of each player's last accepted map click, used for the 300 ms click
     * cooldown.
     */
    private final Map<UUID, Long> lastClick = new HashMap<>();
    // The chunk each player's open map is centred on, so a click maps to the cell it shows
    private final Map<UUID, Chunk> mapCentre = new HashMap<>();

    public ClaimCommand(FennoZa plugin, ChunkManager chunkManager) {
        this.plugin = plugin;
        this.chunkManager = chunkManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }
        if (!plugin.isChunkClaimEnabled()) {
            player.sendMessage(ChatColor.RED + "Chunk claiming is disabled.");
            return true;
        }
        openClaimMap(player);
        return true;
    }

    public void openClaimMap(Player player) {
        Chunk current = player.getLocation().getChunk();
        // The centre is stored before drawing so that a click resolves against the same chunk the
        // map shows, even if the player walks into another chunk while the menu is open.
        mapCentre.put(player.getUniqueId(), current);
        String world = current.getWorld().getName();
        int cx = current.getX();
        int cz = current.getZ();

        // 54 slots give six rows of nine; only the 5x5 block in rows 0-4 and columns 2-6 is
        // overwritten, so the side columns and the last row keep the filler.
        Inventory inv = plugin.getServer().createInventory(null, 54, MAIN_TITLE);

        // Fill with black glass panes
        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        fillerMeta.setDisplayName(" ");
        filler.setItemMeta(fillerMeta);
        // Every slot gets the filler first, so non-grid slots hold glass rather than empty space
        // and their clicks reach the main-title branch, which cancels them.
        for (int i = 0; i < 54; i++) {
            inv.setItem(i, filler);
        }

        // Place the 5x5 grid in columns 2-6 of the first five rows.
        // Each row = 9 slots, so slots: row*9 + col + 2 for rows 0-4, cols 0-4

        for (int row = 0; row < GRID_SIZE; row++) {
            for (int col = 0; col < GRID_SIZE; col++) {
                // Worked example: row 1, col 3 gives slot 1*9 + 3 + 2 = 14, and below dx = 1, dz =
                // -1, i.e. one chunk east and one north of the centre.
                int slot = row * 9 + col + GRID_OFFSET;


                // Columns map to chunk X and rows to chunk Z, so the centre cell (row 2, col 2,
                // slot 22) is the player's own chunk.
                int dx = col - GRID_OFFSET;
                int dz = row - GRID_OFFSET;
                int chunkX = cx + dx;
                int chunkZ = cz + dz;

                ChunkClaim claim = chunkManager.getClaim(world, chunkX, chunkZ);
                ItemStack item;

                // Three cases pick the icon: no claim gives green wool, a claim owned by this
                // player gives a gold block, and anyone else's claim gives red wool with the
                // owner's name looked up through the offline player.
                if (claim == null) {
                    // Unclaimed - green
                    item = new ItemStack(Material.GREEN_WOOL);
                    ItemMeta meta = item.getItemMeta();
                    meta.setDisplayName(ChatColor.GREEN + "Claimable Chunk");
                    List<String> lore = new ArrayList<>();
                    lore.add(ChatColor.GRAY + "(" + chunkX + ", " + chunkZ + ")");
                    lore.add("");
                    lore.add(ChatColor.YELLOW + "Click to claim!");
                    meta.setLore(lore);
                    item.setItemMeta(meta);
                } else if (claim.getOwner().equals(player.getUniqueId())) {

                    item = new ItemStack(Material.GOLD_BLOCK);
                    ItemMeta meta = item.getItemMeta();
                    meta.setDisplayName(ChatColor.GOLD + "Your Claim");
                    List<String> lore = new ArrayList<>();
                    lore.add(ChatColor.GRAY + "(" + chunkX + ", " + chunkZ + ")");
                    lore.add("");
                    lore.add(ChatColor.YELLOW + "Click to manage settings");
                    meta.setLore(lore);
                    item.setItemMeta(meta);
                } else {
                    item = new ItemStack(Material.RED_WOOL);
                    ItemMeta meta = item.getItemMeta();
                    meta.setDisplayName(ChatColor.RED + "Claimed");
                    List<String> lore = new ArrayList<>();
                    lore.add(ChatColor.GRAY + "(" + chunkX + ", " + chunkZ + ")");
                    lore.add(ChatColor.GRAY + "Owner: " + ChatColor.WHITE
                            + plugin.getServer().getOfflinePlayer(claim.getOwner()).getName());
                    meta.setLore(lore);
                    item.setItemMeta(meta);
                }

                inv.setItem(slot, item);
            }
        }

        player.openInventory(inv);
    }

    public void openSettings(Player player, String chunkKey) {
        // The key is split into world, x and z; ownership is checked again because the chunk may
        // have been unclaimed or changed hands since the map was drawn.
        ChunkClaim claim = chunkManager.getClaim(chunkKey.split(";")[0],
                Integer.parseInt(chunkKey.split(";")[1]),
                Integer.parseInt(chunkKey.split(";")[2]));
        if (claim == null || !claim.getOwner().equals(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "You no longer own that chunk.");
            return;
        }

        // The slot numbers here (toggles 11, 13 and 15, unclaim 18, back 22) are the same numbers
        // the click handler switches on, so moving a button means changing both places.
        Inventory inv = plugin.getServer().createInventory(null, 27, SETTINGS_TITLE);

        // Fill with black glass panes
        ItemStack border = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta borderMeta = border.getItemMeta();
        borderMeta.setDisplayName(" ");
        border.setItemMeta(borderMeta);
        for (int i = 0; i < 27; i++) inv.setItem(i, border);

        // PvP toggle (slot 11)
        inv.setItem(11, createToggleItem(Material.DIAMOND_SWORD, ChatColor.GOLD + "PvP Allowed",
                claim.isPvpAllowed()));

        // Block break toggle (slot 13)
        inv.setItem(13, createToggleItem(Material.DIAMOND_PICKAXE, ChatColor.GOLD + "Block Breaking Allowed",
                claim.isBreakAllowed()));

        // Interact toggle (slot 15)
        inv.setItem(15, createToggleItem(Material.STICKY_PISTON, ChatColor.GOLD + "Interaction Allowed",
                claim.isInteractAllowed()));

        // Back button (slot 22)
        ItemStack back = new ItemStack(Material.ARROW);
        ItemMeta backMeta = back.getItemMeta();
        backMeta.setDisplayName(ChatColor.YELLOW + "← Back");
        back.setItemMeta(backMeta);
        inv.setItem(22, back);

        // Unclaim button (slot 18, left side)
        ItemStack unclaimItem = new ItemStack(Material.REDSTONE_BLOCK);
        ItemMeta unclaimMeta = unclaimItem.getItemMeta();
        unclaimMeta.setDisplayName(ChatColor.RED + "" + ChatColor.BOLD + "Unclaim Chunk");
        List<String> unclaimLore = new ArrayList<>();
        unclaimLore.add("");
        unclaimLore.add(ChatColor.GRAY + "Click to unclaim this chunk");
        unclaimLore.add(ChatColor.GRAY + "You will need to confirm");
        unclaimMeta.setLore(unclaimLore);
        unclaimItem.setItemMeta(unclaimMeta);
        inv.setItem(18, unclaimItem);

        player.openInventory(inv);
        // The key is stored after opening because opening a new menu fires the close event for the
        // current one; when settings reopens itself, that close removes the entry, and this put
        // restores it.
        settingsView.put(player.getUniqueId(), chunkKey);
    }

    public void openConfirmMenu(Player player, String chunkKey) {
        // The key is stored before opening, since the confirm branch of the click handler refuses
        // to act without it.
        pendingUnclaim.put(player.getUniqueId(), chunkKey);
        Inventory inv = plugin.getServer().createInventory(null, 27, CONFIRM_TITLE);

        // Black border
        ItemStack border = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta borderMeta = border.getItemMeta();
        borderMeta.setDisplayName(" ");
        border.setItemMeta(borderMeta);
        for (int i = 0; i < 27; i++) inv.setItem(i, border);

        // Center info
        ItemStack info = new ItemStack(Material.PAPER);
        ItemMeta infoMeta = info.getItemMeta();
        infoMeta.setDisplayName(ChatColor.GOLD + "Are you sure?");
        List<String> infoLore = new ArrayList<>();
        infoLore.add("");
        infoLore.add(ChatColor.GRAY + "You are about to unclaim");
        // Parts 1 and 2 of the key are the chunk X and Z shown to the player.
        infoLore.add(ChatColor.GRAY + "chunk (" + chunkKey.split(";")[1] + ", " + chunkKey.split(";")[2] + ")");
        infoLore.add(ChatColor.GRAY + "All settings will be lost.");
        infoMeta.setLore(infoLore);
        info.setItemMeta(infoMeta);
        inv.setItem(13, info);

        // Confirm button
        ItemStack confirm = new ItemStack(Material.RED_WOOL);
        ItemMeta confirmMeta = confirm.getItemMeta();
        confirmMeta.setDisplayName(ChatColor.RED + "" + ChatColor.BOLD + "Confirm Unclaim");
        List<String> confirmLore = new ArrayList<>();
        confirmLore.add("");
        confirmLore.add(ChatColor.YELLOW + "Click to unclaim this chunk");
        confirmMeta.setLore(confirmLore);
        confirm.setItemMeta(confirmMeta);
        inv.setItem(11, confirm);

        // Cancel button
        ItemStack cancel = new ItemStack(Material.GREEN_WOOL);
        ItemMeta cancelMeta = cancel.getItemMeta();
        cancelMeta.setDisplayName(ChatColor.GREEN + "" + ChatColor.BOLD + "Cancel");
        List<String> cancelLore = new ArrayList<>();
        cancelLore.add("");
        cancelLore.add(ChatColor.YELLOW + "Return to settings");
        cancelMeta.setLore(cancelLore);
        cancel.setItemMeta(cancelMeta);
        inv.setItem(15, cancel);

        player.openInventory(inv);
    }

    /**
     * Builds a toggle button whose lore shows the current state in green or red, so reopening the
     * settings menu after a toggle is what refreshes the displayed state.
     */
    private ItemStack createToggleItem(Material material, String name, boolean enabled) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        List<String> lore = new ArrayList<>();
        lore.add("");
        lore.add(enabled ? ChatColor.GREEN + "✔ Enabled" : ChatColor.RED + "✘ Disabled");
        lore.add("");
        lore.add(ChatColor.YELLOW + "Click to toggle");
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }


    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // Clicks on empty slots return before any title check, so they are never cancelled here.
        if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) return;

        // The menus are identified only by their titles, so another inventory with the same title
        // text would also be handled by these branches.
        String title = event.getView().getTitle();

        if (title.equals(MAIN_TITLE)) {
            // Cancelling keeps the player from taking or moving the display items.
            event.setCancelled(true);
            int slot = event.getRawSlot();
            // Raw slot to grid cell, for example slot 22: row 22/9 = 2 and col (22 % 9) - 2 = 2,
            // the centre cell; slot 9 gives col -2 and is rejected below.
            int row = slot / 9;
            int col = (slot % 9) - GRID_OFFSET;

            // Raw slots of the player's own inventory start at 54, giving row 6 or more, and the
            // filler columns give col below 0 or above 4, so all of these are ignored.
            if (row < 0 || row >= GRID_SIZE || col < 0 || col >= GRID_SIZE) return;

            Chunk current = mapCentre.get(player.getUniqueId());
            String world = current.getWorld().getName();
            // col and row are grid indices 0-4 here, so subtracting GRID_OFFSET again gives the
            // same -2..+2 offset used when drawing. Slot 22 maps back to the map's centre chunk.
            int chunkX = current.getX() + (col - GRID_OFFSET);
            int chunkZ = current.getZ() + (row - GRID_OFFSET);

            // Cooldown
            long now = System.currentTimeMillis();
            // A click within 300 ms of the last accepted one is dropped; only accepted clicks
            // update the timestamp, and filler clicks never reach this point, so they do not reset
            // it.
            if (lastClick.containsKey(player.getUniqueId()) && now - lastClick.get(player.getUniqueId()) < 300) return;
            lastClick.put(player.getUniqueId(), now);

            ChunkClaim existing = chunkManager.getClaim(world, chunkX, chunkZ);

            if (existing == null) {
                // Unclaimed - claim it
                int count = chunkManager.getClaimCount(player.getUniqueId());
                // The limit check counts existing claims first; for example, with a maximum of 3
                // and a count of 3 the claim is refused and the menu closed.
                if (count >= chunkManager.getMaxClaims()) {
                    player.sendMessage(ChatColor.RED + "You have reached the maximum of " + chunkManager.getMaxClaims() + " claims.");
                    player.closeInventory();
                    return;
                }
                ChunkClaim newClaim = new ChunkClaim(world, chunkX, chunkZ, player.getUniqueId());
                chunkManager.claim(newClaim);
                player.sendMessage(ChatColor.GREEN + "Chunk (" + chunkX + ", " + chunkZ + ") claimed!");
                // Reopening the map redraws it, so the newly claimed cell shows as a gold block.
                openClaimMap(player);
            } else if (existing.getOwner().equals(player.getUniqueId())) {
                // On the player's own chunk a right click goes straight to the unclaim
                // confirmation, and any other click opens settings; clicks on other players'
                // claims fall through with no effect.
                if (event.isRightClick()) {
                    openConfirmMenu(player, existing.getKey());
                } else {
                    openSettings(player, existing.getKey());
                }
            }
            // If someone else's claim it does nothing

        } else if (title.equals(SETTINGS_TITLE)) {
            event.setCancelled(true);
            // Without a stored key the handler cannot tell which chunk this menu belongs to, so it
            // closes the menu instead.
            String chunkKey = settingsView.get(player.getUniqueId());
            if (chunkKey == null) { player.closeInventory(); return; }

            ChunkClaim claim = chunkManager.getClaim(chunkKey.split(";")[0],
                    Integer.parseInt(chunkKey.split(";")[1]),
                    Integer.parseInt(chunkKey.split(";")[2]));
            // Ownership is checked on every click, so a chunk lost while the menu is open cannot
            // be changed.
            if (claim == null || !claim.getOwner().equals(player.getUniqueId())) {
                player.sendMessage(ChatColor.RED + "You no longer own that chunk.");
                player.closeInventory();
                return;
            }

            int slot = event.getRawSlot();

            // Back and unclaim are handled before the switch because they navigate away and must
            // skip the save and redraw at its end.
            if (slot == 22) {
                // Back button
                openClaimMap(player);
                return;
            }
            if (slot == 18) {
                // Unclaim button
                openConfirmMenu(player, chunkKey);
                return;
            }

            switch (slot) {
                case 11 -> {
                    claim.setPvpAllowed(!claim.isPvpAllowed());
                    player.sendMessage(ChatColor.GREEN + "PvP " + (claim.isPvpAllowed() ? "allowed" : "disabled") + " in this chunk.");
                }
                case 13 -> {
                    claim.setBreakAllowed(!claim.isBreakAllowed());
                    player.sendMessage(ChatColor.GREEN + "Block breaking " + (claim.isBreakAllowed() ? "allowed" : "disabled") + " in this chunk.");
                }
                case 15 -> {
                    claim.setInteractAllowed(!claim.isInteractAllowed());
                    player.sendMessage(ChatColor.GREEN + "Interaction " + (claim.isInteractAllowed() ? "allowed" : "disabled") + " in this chunk.");
                }
                // Clicks on filler slots return here without saving or redrawing.
                default -> { return; }
            }

            // After a toggle the claims are saved and settings are reopened, which rebuilds the
            // lore with the new state.
            chunkManager.save();
            openSettings(player, chunkKey);
        } else if (title.equals(CONFIRM_TITLE)) {
            event.setCancelled(true);
            String chunkKey = pendingUnclaim.get(player.getUniqueId());
            if (chunkKey == null) { player.closeInventory(); return; }

            int slot = event.getRawSlot();

            // Only slot 11 (confirm) and slot 15 (cancel) act; clicks elsewhere in the confirm
            // menu do nothing.
            if (slot == 11) {
                // Confirmed unclaim
                String world = chunkKey.split(";")[0];
                int x = Integer.parseInt(chunkKey.split(";")[1]);
                int z = Integer.parseInt(chunkKey.split(";")[2]);
                // A false result from unclaim is reported as the chunk not being found.
                boolean success = chunkManager.unclaim(world, x, z);

                if (success) {
                    player.sendMessage(ChatColor.RED + "Chunk (" + x + ", " + z + ") has been unclaimed.");
                } else {
                    player.sendMessage(ChatColor.RED + "Failed to unclaim chunk - it was not found.");
                }

                pendingUnclaim.remove(player.getUniqueId());
                player.closeInventory();
            } else if (slot == 15) {
                // Cancelled go back to settings
                pendingUnclaim.remove(player.getUniqueId());
                // Cancel returns to settings, and openSettings checks ownership again before
                // showing it.
                openSettings(player, chunkKey);
            }

        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player)) return;
        String title = event.getView().getTitle();
        // Each menu's per-player state is dropped when its menu closes; closing the map also
        // clears the settings entry.
        if (CONFIRM_TITLE.equals(title)) {
            pendingUnclaim.remove(event.getPlayer().getUniqueId());
        } else if (SETTINGS_TITLE.equals(title)) {
            settingsView.remove(event.getPlayer().getUniqueId());
        } else if (MAIN_TITLE.equals(title)) {
            settingsView.remove(event.getPlayer().getUniqueId());
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // The command takes no arguments, so nothing is offered for completion.
        return List.of();
    }
}
