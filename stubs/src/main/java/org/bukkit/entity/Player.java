// Stand-in for org.bukkit.entity.Player (Bukkit API), and the client's part: what a player does
// (commands, chat, moves, hits, clicks) fires the server's events, and what the player is sent is
// printed as "[NAME] text" and kept for tests.
package org.bukkit.entity;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

/**
 * A class here, where in Bukkit the Player is an interface that the server implements.
 */
public class Player implements HumanEntity, CommandSender, OfflinePlayer {
    private final Server server;
    private final String name;
    private final UUID uuid;
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<String> received = new ArrayList<>();
    private final Spigot spigot = new Spigot();
    private Location location;
    private double health = 20;
    private boolean online = true;
    private Player killer;
    private InventoryView view;
    private Scoreboard scoreboard;
    private String lastActionBar;
    private String lastTitle;

    public Player(Server server, String name, UUID uuid, Location location) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
        this.location = location;
        this.scoreboard = server.getScoreboardManager().getMainScoreboard();
    }

    // ── Bukkit API ──────────────────────────────────────────────────────────

    /** Stand-in for Player.Spigot: chat components, printed as their text with hover text in braces. */
    public class Spigot {
        public void sendMessage(BaseComponent... components) {
            deliver(render(components));
        }

        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            if (type != ChatMessageType.ACTION_BAR) {
                sendMessage(components);
            } else if (online) {
                // The bar stays on the client's screen, so a repeat of the same text is not printed again.
                String text = render(components);
                if (!text.equals(lastActionBar)) server.print("[" + name + " action bar] " + text);
                lastActionBar = text;
            }
        }
    }

    public Spigot spigot() { return spigot; }

    @Override public String getName() { return name; }
    public String getDisplayName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public boolean isOnline() { return online; }
    /**
     * Always true here; Bukkit tells whether the player has joined before.
     */
    @Override public boolean hasPlayedBefore() { return true; }
    @Override public Player getPlayer() { return online ? this : null; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public PlayerInventory getInventory() { return inventory; }
    public double getHealth() { return health; }
    public Player getKiller() { return killer; }
    /**
     * Fixed values here, as are the next three getters and the address; Bukkit reports the
     * player's actual state.
     */
    public int getPing() { return 0; }
    public int getFoodLevel() { return 20; }
    public int getLevel() { return 0; }
    public GameMode getGameMode() { return GameMode.SURVIVAL; }
    public InetSocketAddress getAddress() { return new InetSocketAddress(InetAddress.getLoopbackAddress(), 25565); }
    public Scoreboard getScoreboard() { return scoreboard; }
    public void setScoreboard(Scoreboard scoreboard) { this.scoreboard = scoreboard; }
    @Override public boolean isOp() { return server.isOp(name); }

    @Override
    public boolean hasPermission(String permission) {
        // Only op status or a default of "true" grants a permission here; Bukkit also honours
        // attachments and defaults such as "not op".
        return isOp() || "true".equals(server.getPermissionDefault(permission));
    }

    @Override
    public void sendMessage(String message) {
        deliver(ChatColor.stripColor(message));
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        if (!online) return;
        lastTitle = ChatColor.stripColor(title) + " / " + ChatColor.stripColor(subtitle);
        server.print("[" + name + " title] " + lastTitle);
    }

    /** Fires PlayerTeleportEvent; false when it was cancelled. */
    public boolean teleport(Location to) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        // Goes to the given point; Bukkit moves the player to the event's destination, which a
        // handler may change.
        location = to.clone();
        return true;
    }

    /** At 0 health the player dies (PlayerDeathEvent), then respawns at the world's spawn. */
    public void setHealth(double health) {
        // A negative value clamps to 0 here; Bukkit throws for health outside 0 to the maximum.
        this.health = Math.max(0, health);
        if (this.health > 0) return;
        server.log("INFO", name + (killer != null ? " was slain by " + killer.getName() : " died"));
        server.getPluginManager().callEvent(new PlayerDeathEvent(this));
        // Respawn is immediate, with no death screen or PlayerRespawnEvent as in Bukkit.
        this.health = 20;
        this.killer = null;
        this.location = server.getWorlds().get(0).getSpawnLocation();
    }

    public void kickPlayer(String message) {
        if (!online) return;
        server.print("[" + name + " kicked] " + ChatColor.stripColor(message));
        server.quit(this);
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        if (view != null) closeInventory();
        // No InventoryOpenEvent is fired here, so no handler can cancel the opening as in Bukkit.
        view = new InventoryView(this, inventory, this.inventory);
        return view;
    }

    /** Fires InventoryCloseEvent; an item on the cursor goes back to the inventory. */
    @Override
    public void closeInventory() {
        InventoryView closing = view;
        if (closing == null) return;
        view = null;
        server.getPluginManager().callEvent(new InventoryCloseEvent(closing));
        if (closing.getCursor() != null) give(closing.getCursor());
        closing.setCursor(null);
    }

    // ── The client's part ───────────────────────────────────────────────────

    public InventoryView getOpenView() { return view; }
    public List<String> messages() { return received; }
    public String getLastActionBar() { return lastActionBar; }
    public String getLastTitle() { return lastTitle; }

    public void setOnline(boolean online) { this.online = online; }

    /** Types a line that starts with "/": PlayerCommandPreprocessEvent first, then the command. */
    public void perform(String line) {
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(this, line);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) server.dispatchCommand(this, event.getMessage().substring(1));
    }

    public void chat(String text) {
        // Fired on the caller's thread, though Bukkit fires this event asynchronously for player
        // chat.
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(this, text, new HashSet<>(server.getOnlinePlayers()));
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        // Built from the typed text in a fixed format; Bukkit uses the event's format and message,
        // so a handler's changes to them are lost here.
        String line = "<" + getDisplayName() + "> " + text;
        server.log("INFO", line);
        for (Player p : event.getRecipients()) p.sendMessage(line);
    }

    /** Walks to the point (world null: the current one); a cancelled PlayerMoveEvent moves back. */
    public void move(double x, double y, double z, String world) {
        Location from = location;
        World w = world == null ? location.getWorld() : server.createWorld(world);
        location = new Location(w, x, y, z, from.getYaw(), from.getPitch());
        PlayerMoveEvent event = new PlayerMoveEvent(this);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) location = from;
    }

    /** A melee hit: EntityDamageByEntityEvent, then the damage unless it was cancelled. */
    public void hit(Player victim, double damage) {
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(this, victim, damage);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        victim.killer = this;
        victim.setHealth(victim.health - event.getDamage());
    }

    /** break, place or interact at a block; false when the event was cancelled. */
    public boolean blockAction(String kind, int x, int y, int z) {
        Block block = new Block(getWorld(), x, y, z);
        var event = switch (kind) {
            case "break" -> new BlockBreakEvent(block, this);
            case "place" -> new BlockPlaceEvent(block, this);
            default -> new PlayerInteractEvent(this, Action.RIGHT_CLICK_BLOCK, inventory.getItemInMainHand(), block);
        };
        server.getPluginManager().callEvent(event);
        return !event.isCancelled();
    }

    /** Right-clicks the air with the held item (slot 0). */
    public void use() {
        server.getPluginManager().callEvent(
                new PlayerInteractEvent(this, Action.RIGHT_CLICK_AIR, inventory.getItemInMainHand(), null));
    }

    /** Puts the items into the inventory; what does not fit drops at the player's feet. */
    public void give(ItemStack item) {
        for (ItemStack left : inventory.addItem(item).values()) getWorld().dropItemNaturally(getLocation(), left);
    }

    /**
     * Clicks a raw slot of the open view. Unless a handler cancels it, a shift-click moves the stack
     * to the other inventory, and any other click swaps the slot with the cursor (or stacks onto it).
     */
    public void click(int rawSlot, boolean right, boolean shift) {
        if (view == null) return;
        InventoryView v = view;
        // The right flag only reaches the event: no click below splits a stack or places one item,
        // as Minecraft's right-click does.
        InventoryClickEvent event = new InventoryClickEvent(v, rawSlot, right, shift, false);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled() || view != v) return;
        ItemStack slot = v.getItem(rawSlot);
        ItemStack cursor = v.getCursor();
        if (shift) {
            if (slot == null) return;
            Inventory other = rawSlot < v.getTopInventory().getSize() ? v.getBottomInventory() : v.getTopInventory();
            v.setItem(rawSlot, other.addItem(slot.clone()).get(0));
        } else if (slot != null && slot.isSimilar(cursor)) {
            int moved = Math.min(cursor.getAmount(), ItemStack.MAX_STACK - slot.getAmount());
            slot.setAmount(slot.getAmount() + moved);
            cursor.setAmount(cursor.getAmount() - moved);
            v.setCursor(cursor.getAmount() > 0 ? cursor : null);
        } else {
            v.setItem(rawSlot, cursor);
            v.setCursor(slot == null ? null : slot.clone());
        }
    }

    /**
     * A double-click: the click that picks the stack up, then one that, unless a handler cancels it,
     * gathers similar stacks from the top inventory, then the player's own, onto the cursor.
     */
    public void doubleClick(int rawSlot) {
        click(rawSlot, false, false);
        InventoryView v = view;
        if (v == null) return;
        InventoryClickEvent event = new InventoryClickEvent(v, rawSlot, false, false, true);
        server.getPluginManager().callEvent(event);
        ItemStack cursor = v.getCursor();
        if (event.isCancelled() || view != v || cursor == null) return;
        int size = v.getTopInventory().getSize() + v.getBottomInventory().getSize();
        for (int i = 0; i < size; i++) {
            ItemStack slot = v.getItem(i);
            if (slot == null || !slot.isSimilar(cursor)) continue;
            int moved = Math.min(slot.getAmount(), ItemStack.MAX_STACK - cursor.getAmount());
            cursor.setAmount(cursor.getAmount() + moved);
            slot.setAmount(slot.getAmount() - moved);
        }
    }

    /** What the player sees: place and health, the open view, the sidebar, the last action bar and title, the inventory. */
    public List<String> look() {
        List<String> lines = new ArrayList<>();
        Location l = location;
        lines.add("at " + l.getWorld().getName() + " " + l.getX() + " " + l.getY() + " " + l.getZ() + ", health " + health);
        if (view != null) {
            lines.add("view: " + ChatColor.stripColor(view.getTitle()));
            addItems(lines, view.getTopInventory(), 0);
            if (view.getCursor() != null) lines.add("  cursor: " + view.getCursor());
        }
        Objective sidebar = scoreboard.getObjective(DisplaySlot.SIDEBAR);
        if (sidebar != null) {
            lines.add("sidebar: " + ChatColor.stripColor(sidebar.getDisplayName()));
            for (Score s : sidebar.getScoresDescending()) lines.add("  " + ChatColor.stripColor(s.getEntry()));
        }
        if (lastActionBar != null) lines.add("action bar: " + lastActionBar);
        if (lastTitle != null) lines.add("title: " + lastTitle);
        lines.add("inventory (raw slot = view size + slot):");
        addItems(lines, inventory, 0);
        return lines;
    }

    private static void addItems(List<String> lines, Inventory inv, int base) {
        for (int i = 0; i < inv.getSize(); i++) {
            if (inv.getItem(i) != null) lines.add("  " + (base + i) + ": " + inv.getItem(i));
        }
    }

    private void deliver(String text) {
        if (!online) return;
        received.add(text);
        server.print("[" + name + "] " + text);
    }

    /** The components' text, each hover text in braces after the run of text it covers. */
    private static String render(BaseComponent... components) {
        StringBuilder sb = new StringBuilder();
        String[] hover = {null};
        for (BaseComponent c : components) render(c, null, sb, hover);
        if (hover[0] != null) sb.append('{').append(hover[0]).append('}');
        return ChatColor.stripColor(sb.toString());
    }

    private static void render(BaseComponent c, HoverEvent inherited, StringBuilder sb, String[] open) {
        HoverEvent event = c.getHoverEvent() != null ? c.getHoverEvent() : inherited;
        String hover = null;
        if (event != null) {
            StringBuilder h = new StringBuilder();
            for (Object content : event.getContents()) {
                if (content instanceof Text t) {
                    h.append(t.getValue() instanceof BaseComponent[] parts ? BaseComponent.toPlainText(parts) : t.getValue());
                }
            }
            hover = h.toString();
        }
        String text = c instanceof TextComponent t ? t.getText() : "";
        if (!text.isEmpty()) {
            if (open[0] != null && !open[0].equals(hover)) sb.append('{').append(open[0]).append('}');
            open[0] = hover;
            sb.append(text);
        }
        if (c.getExtra() != null) for (BaseComponent extra : c.getExtra()) render(extra, event, sb, open);
    }
}
