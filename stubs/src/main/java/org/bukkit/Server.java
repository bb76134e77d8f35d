// Stand-in for org.bukkit.Server (Bukkit API), and a plain server behind it: worlds, players, ops,
// commands from plugin.yml, the scheduler's ticks and the log. The console (standin.Console) and the
// tests drive it; it prints what players are sent and the log, as a server's console does.
package org.bukkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;
import net.milkbowl.vault.Vault;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * Bukkit's Server is an interface a server program implements; this stub is a concrete class that
 * is the server as well, with members such as join, quit and tick that drive it.
 */
public class Server {
    private record Offline(String getName, UUID getUniqueId, boolean hasPlayedBefore, boolean isOp) implements OfflinePlayer {
        @Override public boolean isOnline() { return false; }
        @Override public Player getPlayer() { return null; }
    }

    private final File folder;
    private final PrintStream out;
    private final List<String> log = new ArrayList<>();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    private final Map<UUID, Player> known = new HashMap<>();
    /** The user cache: the name of each player who has joined, kept in usercache.yml across restarts. */
    private final YamlConfiguration userCache;
    private final File userCacheFile;
    /** Ops by UUID, as a server keeps them, so an op is known before the player is online. */
    private final Set<UUID> ops = new HashSet<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    private final PluginManager pluginManager = new PluginManager(this);
    private final ServicesManager servicesManager = new ServicesManager();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);

    /** A server whose plugins/ folder is in the given folder, printing to out. */
    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        this.userCacheFile = new File(folder, "usercache.yml");
        this.userCache = YamlConfiguration.loadConfiguration(userCacheFile);
        Bukkit.setServer(this);
        createWorld("world");
    }

    // ── Bukkit API ──────────────────────────────────────────────────────────

    public BukkitScheduler getScheduler() { return scheduler; }
    public PluginManager getPluginManager() { return pluginManager; }
    public ServicesManager getServicesManager() { return servicesManager; }
    public ScoreboardManager getScoreboardManager() { return scoreboardManager; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    /**
     * A fresh copy on each call, so stop can kick players while iterating it; a real server
     * returns a read-only live view instead.
     */
    public Collection<Player> getOnlinePlayers() { return new ArrayList<>(online.values()); }
    public Player getPlayer(UUID id) { return online.get(id); }
    public World getWorld(String name) { return worlds.get(name); }
    public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }

    /**
     * Only an exact name, ignoring case, matches here; a Bukkit server's getPlayer(String) also
     * accepts a name prefix.
     */
    public Player getPlayer(String name) {
        for (Player p : online.values()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        if (known.containsKey(id)) return known.get(id);
        String name = userCache.getString(id.toString());
        return offline(name, id, name != null);
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        for (Player p : known.values()) if (p.getName().equalsIgnoreCase(name)) return p;
        for (String id : userCache.getKeys(false)) {
            String cached = userCache.getString(id);
            if (cached.equalsIgnoreCase(name)) return offline(cached, UUID.fromString(id), true);
        }
        return offline(name, offlineId(name), false);
    }

    private OfflinePlayer offline(String name, UUID id, boolean hasPlayedBefore) {
        return new Offline(name, id, hasPlayedBefore, ops.contains(id));
    }

    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(holder, size, title);
    }

    public int broadcastMessage(String message) {
        log("INFO", ChatColor.stripColor(message));
        Collection<Player> players = getOnlinePlayers();
        for (Player p : players) p.sendMessage(message);
        return players.size();
    }

    /** server-ip of server.properties in the working folder, as on a server. */
    public String getIp() { return properties().getProperty("server-ip", ""); }

    public int getMaxPlayers() { return Integer.parseInt(properties().getProperty("max-players", "20")); }

    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }

    /** The command line without "/": the permission from plugin.yml, then its executor; false prints the usage. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.split(" ");
        String label = parts[0].toLowerCase();
        PluginCommand command = commands.get(label);
        if (sender instanceof Player) log("INFO", sender.getName() + " issued server command: /" + line);
        if (command == null) {
            sender.sendMessage(ChatColor.RED + "Unknown command: /" + label);
            return false;
        }
        if (command.getPermission() != null && !sender.hasPermission(command.getPermission())) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
            return true;
        }
        try {
            String[] args = Arrays.copyOfRange(parts, 1, parts.length);
            if (command.getExecutor() == null || !command.getExecutor().onCommand(sender, command, label, args)) {
                for (String usage : command.getUsage().split("\n")) sender.sendMessage(usage.replace("<command>", label));
            }
        } catch (RuntimeException e) {
            sender.sendMessage(ChatColor.RED + "An internal error occurred while performing this command.");
            log("ERROR", "Unhandled exception executing /" + line);
            e.printStackTrace(out);
        }
        return true;
    }

    // ── The server's part ───────────────────────────────────────────────────

    public PrintStream getOut() { return out; }
    public List<String> getLog() { return log; }

    public void print(String line) {
        out.println(line);
    }

    public void log(String level, String message) {
        log.add(message);
        out.println("[" + LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")) + " " + level + "]: " + message);
    }

    /** The world of that name, made on first use. */
    public World createWorld(String name) {
        return worlds.computeIfAbsent(name, n -> new World(this, n));
    }

    public boolean isOp(String name) { return ops.contains(getOfflinePlayer(name).getUniqueId()); }

    public void setOp(String name, boolean op) {
        UUID id = getOfflinePlayer(name).getUniqueId();
        if (op) ops.add(id); else ops.remove(id);
    }

    /** The permission's default from plugin.yml (true, false, op, not op); undeclared ones are op. */
    public String getPermissionDefault(String permission) {
        return permissionDefaults.getOrDefault(permission, "op");
    }

    /**
     * Loads the stand-in Vault, then the plug-in whose plugin.yml the class loader holds: its main
     * class, data folder plugins/NAME, commands and permissions; then calls onEnable.
     */
    public JavaPlugin loadPlugin(ClassLoader loader) throws IOException, ReflectiveOperationException {
        // Unlike a server, which loads each plugin jar in plugins/ by its dependencies, this
        // enables the stub Vault once, then only the one plug-in whose plugin.yml the loader
        // holds.
        if (pluginManager.getPlugin("Vault") == null) enable(new Vault(), "Vault", "1.7", getClass().getClassLoader());
        YamlConfiguration yml = new YamlConfiguration();
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IOException("plugin.yml not found");
            yml.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(yml.getString("main"), true, loader).getDeclaredConstructor().newInstance();
        ConfigurationSection cmds = yml.getConfigurationSection("commands");
        for (String name : cmds == null ? Set.<String>of() : cmds.getKeys(false)) {
            List<String> aliases = yml.getStringList("commands." + name + ".aliases");
            PluginCommand command = new PluginCommand(name, yml.getString("commands." + name + ".usage", "/" + name),
                    yml.getString("commands." + name + ".permission"));
            commands.put(name.toLowerCase(), command);
            for (String alias : aliases) commands.putIfAbsent(alias.toLowerCase(), command);
        }
        ConfigurationSection perms = yml.getConfigurationSection("permissions");
        for (String perm : perms == null ? Set.<String>of() : perms.getKeys(false)) {
            permissionDefaults.put(perm, yml.getString("permissions." + perm + ".default", "op"));
        }
        enable(plugin, yml.getString("name"), yml.getString("version"), loader);
        return plugin;
    }

    private void enable(JavaPlugin plugin, String name, String version, ClassLoader loader) {
        plugin.init(this, name, new File(folder, "plugins/" + name), loader);
        pluginManager.addPlugin(plugin);
        plugins.add(plugin);
        log("INFO", "[" + name + "] Enabling " + name + " v" + version);
        plugin.onEnable();
    }

    /** A client connects: AsyncPlayerPreLoginEvent, and null with the refusal printed when it is refused. */
    public Player join(String name) {
        if (getPlayer(name) != null) return getPlayer(name);
        UUID id = offlineId(name);
        AsyncPlayerPreLoginEvent event = new AsyncPlayerPreLoginEvent(name, id);
        // Only the pre-login event is called here; a real server goes on to fire PlayerLoginEvent
        // and PlayerJoinEvent, which this join does not call.
        pluginManager.callEvent(event);
        if (event.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            print("[" + name + " kicked] " + ChatColor.stripColor(event.getKickMessage()));
            return null;
        }
        Player last = known.get(id);
        // A returning player keeps the last location and slots 0 to 35, held in memory only, where
        // a real server reads saved player data from disk.
        Player player = new Player(this, name, id, last != null ? last.getLocation() : worlds.get("world").getSpawnLocation());
        if (last != null) {
            for (int i = 0; i < 36; i++) player.getInventory().setItem(i, last.getInventory().getItem(i));
        }
        online.put(id, player);
        known.put(id, player);
        userCache.set(id.toString(), name);
        try {
            userCache.save(userCacheFile);
        } catch (IOException e) {
            log("WARN", "Could not save usercache.yml: " + e.getMessage());
        }
        log("INFO", name + " joined the game");
        return player;
    }

    /** The player disconnects: PlayerQuitEvent, then the open view closes. */
    public void quit(Player player) {
        if (!player.isOnline()) return;
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.closeInventory();
        player.setOnline(false);
        online.remove(player.getUniqueId());
        log("INFO", player.getName() + " left the game");
    }

    /** The completions for a command line without "/"; without a tab completer, online names. */
    public List<String> tabComplete(CommandSender sender, String line) {
        int space = line.indexOf(' ');
        PluginCommand command = space < 0 ? null : commands.get(line.substring(0, space).toLowerCase());
        if (command == null || command.getPermission() != null && !sender.hasPermission(command.getPermission())) return List.of();
        String[] args = line.substring(space + 1).split(" ", -1);
        List<String> result = null;
        try {
            if (command.getTabCompleter() != null) {
                result = command.getTabCompleter().onTabComplete(sender, command, line.substring(0, space), args);
            }
        } catch (RuntimeException e) {
            log("ERROR", "Exception when " + sender.getName() + " attempted to tab complete /" + line);
            e.printStackTrace(out);
            return List.of();
        }
        if (result != null) return result;
        List<String> names = new ArrayList<>();
        for (Player p : online.values()) {
            if (p.getName().toLowerCase().startsWith(args[args.length - 1].toLowerCase())) names.add(p.getName());
        }
        return names;
    }

    /**
     * Runs the given count of scheduler ticks at once, with no wait, where a real server ticks 20
     * times a second on its own.
     */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }

    /** onDisable for each plug-in, last loaded first, then the players are disconnected. */
    public void stop() {
        for (int i = plugins.size() - 1; i >= 0; i--) {
            JavaPlugin plugin = plugins.get(i);
            log("INFO", "[" + plugin.getName() + "] Disabling " + plugin.getName());
            plugin.onDisable();
            pluginManager.removeHandlers(plugin);
            scheduler.cancelTasks(plugin);
        }
        for (Player p : getOnlinePlayers()) p.kickPlayer("Server closed");
    }

    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private static Properties properties() {
        Properties props = new Properties();
        File file = new File("server.properties");
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (IOException ignored) {
                // An unreadable file counts as an empty one.
            }
        }
        return props;
    }
}
