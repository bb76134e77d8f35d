/*
 * Reads feature flags and tuning values from the config, builds a manager for each enabled
 * feature, registers listeners and command executors, and tears everything down on shutdown.
 * onEnable first merges config defaults and calls loadConfig, so every flag is set before any
 * feature branch runs. Listeners are registered only for enabled features, but every command is
 * registered whatever the flags say. Those commands receive managers that stay null when their
 * feature is off, so command code and anything reading the getters must check the matching flag or
 * handle null. Three maps of teleport and warmup state live here and are shared through getters;
 * onDisable cancels their tasks, clears them and then saves each manager that was created.
 */
package com.fennoza;

import com.fennoza.commands.ActionbarCommand;
import com.fennoza.commands.BalanceCommand;
import com.fennoza.commands.BaltopCommand;
import com.fennoza.commands.BanCommand;
import com.fennoza.commands.BountyCommand;
import com.fennoza.commands.CashCommand;
import com.fennoza.commands.ClaimCommand;
import com.fennoza.commands.HomeCommand;
import com.fennoza.commands.FennozaReloadCommand;
import com.fennoza.commands.NicknameCommand;
import com.fennoza.commands.PayCommand;
import com.fennoza.commands.ScoreboardCommand;
import com.fennoza.commands.TPAAcceptCommand;
import com.fennoza.commands.TPACommand;
import com.fennoza.commands.TPADenyCommand;
import com.fennoza.commands.TradeAcceptCommand;
import com.fennoza.commands.TradeCommand;
import com.fennoza.commands.TradeDenyCommand;
import com.fennoza.economy.FennoZaEconomy;
import com.fennoza.listeners.BanListener;
import com.fennoza.listeners.BountyListener;
import com.fennoza.listeners.CashItemListener;
import com.fennoza.listeners.ChatListener;
import com.fennoza.listeners.ChunkListener;
import com.fennoza.listeners.CombatListener;
import com.fennoza.listeners.MaintenanceListener;
import com.fennoza.listeners.MovementListener;
import com.fennoza.listeners.TradeListener;
import com.fennoza.managers.ActionbarManager;
import com.fennoza.managers.BanManager;
import com.fennoza.managers.BountyManager;
import com.fennoza.managers.ChunkManager;
import com.fennoza.managers.CombatTimerManager;
import com.fennoza.managers.CustomScoreboardManager;
import com.fennoza.managers.EconomyManager;
import com.fennoza.managers.HomeManager;
import com.fennoza.managers.MaintenanceManager;
import com.fennoza.managers.NicknameManager;
import com.fennoza.managers.ResourcePackManager;
import com.fennoza.managers.TradeManager;
import com.fennoza.model.TeleportRequest;
import com.fennoza.model.TradeSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Location;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public final class FennoZa extends JavaPlugin {

    /**
     * Pending teleport requests, a list per UUID; any request may hold a scheduled task, which
     * onDisable cancels before clearing the map.
     */
    private final Map<UUID, List<TeleportRequest>> requests = new HashMap<>();
    /**
     * At most one request per UUID whose task may still be scheduled; filled by other classes
     * through getActiveTeleports and cancelled and cleared on disable.
     */
    private final Map<UUID, TeleportRequest> activeTeleports = new HashMap<>();
    /**
     * A Location per UUID, filled and read by other classes through getHomeWarmups; this class
     * only clears it in onDisable.
     */
    private final Map<UUID, Location> homeWarmups = new HashMap<>();

    private HomeManager homeManager;
    private NicknameManager nicknameManager;
    private CombatTimerManager combatTimerManager;
    private MaintenanceManager maintenanceManager;
    private BanManager banManager;
    private TradeManager tradeManager;
    private ChunkManager chunkManager;
    private EconomyManager economyManager;
    /**
     * Vault Economy implementation wrapping economyManager; the field keeps the registered
     * instance so onDisable can unregister that same object.
     */
    private FennoZaEconomy economyProvider;

    /**
     * Feature flags, all set by loadConfig, which defaults each one to true when its key is
     * missing.
     */
    private boolean maintenanceEnabled;
    private boolean homeEnabled, tpaEnabled, nicknameEnabled;
    private boolean movementCancellationEnabled;
    private boolean combatTimerEnabled;
    private boolean banEnabled;
    private boolean tradeEnabled;
    private boolean chunkClaimEnabled;
    private boolean economyEnabled;

    private BountyManager bountyManager;
    private boolean bountyEnabled;
    private boolean bountyAggressiveEnabled;
    private boolean bountyManualEnabled;
    /**
     * Kept as the raw config string, default "50"; any parsing into a number happens in the code
     * that calls the getter.
     */
    private String bountyAggressiveAmount;

    private CustomScoreboardManager scoreboardManager;
    private boolean scoreboardEnabled;

    private ResourcePackManager resourcePackManager;
    private boolean resourcePackEnabled;

    private ActionbarManager actionbarManager;
    private boolean actionbarEnabled;

    /**
     * Stored in server ticks rather than seconds, at 20 ticks per second, so a 5-second warmup
     * becomes 100.
     */
    private int homeWarmupTicks, tpaWarmupTicks;
    private boolean homeCancelOnMove, tpaCancelOnMove;
    private double moveThreshold;

    private int tradeRange;
    private int tradeCooldownSeconds;

    private int     combatTimerSeconds;
    private boolean combatKillOnQuit;
    private boolean combatTitleWarning;
    private boolean combatActionBar;
    private boolean combatMessageOnHit;
    private boolean combatPreventCommands;
    private boolean combatPreventTeleport;
    /**
     * Bukkit's getStringList yields an empty list, not null, when the key is absent, so callers
     * can iterate it without a null check.
     */
    private List<String> combatAllowedCommands;

    @Override
    public void onEnable() {
        // saveDefaultConfig writes the bundled config.yml only when no file exists; copyDefaults
        // plus saveConfig then add any bundled keys missing from an existing file without
        // overwriting values the admin changed.
        saveDefaultConfig();
        getConfig().options().copyDefaults(true);
        saveConfig();

        // Must run before every feature block below, since each branch tests a flag that
        // loadConfig sets.
        loadConfig();

        // ── Maintenance ────────────────────────────────────────────────────
        maintenanceManager = new MaintenanceManager(this);
        // The manager above is built regardless of the flag, because the fennoza command receives
        // it and onDisable saves it; only the join-blocking listener depends on maintenance being
        // enabled.
        if (maintenanceEnabled) {
            getServer().getPluginManager().registerEvents(new MaintenanceListener(this, maintenanceManager), this);
            getLogger().info("Maintenance mode enabled.");
        } else {
            getLogger().info("Maintenance mode disabled.");
        }

        // ── Managers (instantiate before commands) ─────────────────────────
        if (homeEnabled || tpaEnabled) homeManager = new HomeManager(this);

        // HomeManager, created just above when either home or TPA is on, is shared by both
        // features. The nickname manager stays null when its flag is off, yet it is still handed
        // to the nick command below.
        if (nicknameEnabled) {
            nicknameManager = new NicknameManager(this);
        }

        // ── Home system ────────────────────────────────────────────────────
        if (homeEnabled) {
            getLogger().info("Home system enabled.");
        } else {
            getLogger().info("Home system disabled.");
        }
        // One executor serves four commands, and every name except homes also gets it as tab
        // completer. homeManager is null here when both home and TPA are disabled.
        HomeCommand homeCommand = new HomeCommand(this, homeManager);
        // Each command name must be declared in plugin.yml; otherwise getCommand returns null and
        // this call throws, aborting the rest of onEnable.
        getCommand("home").setExecutor(homeCommand);
        getCommand("home").setTabCompleter(homeCommand);
        getCommand("sethome").setExecutor(homeCommand);
        getCommand("sethome").setTabCompleter(homeCommand);
        getCommand("delhome").setExecutor(homeCommand);
        getCommand("delhome").setTabCompleter(homeCommand);
        getCommand("homes").setExecutor(homeCommand);

        // ── TPA system ─────────────────────────────────────────────────────
        if (tpaEnabled) {
            getLogger().info("TPA system enabled.");
        } else {
            getLogger().info("TPA system disabled.");
        }
        // The TPA executors receive only the plugin, so they reach the shared request maps, warmup
        // ticks and the tpaEnabled flag through this class's getters.
        getCommand("tpa").setExecutor(new TPACommand(this));
        getCommand("tpaccept").setExecutor(new TPAAcceptCommand(this));
        getCommand("tpdeny").setExecutor(new TPADenyCommand(this));

        // ── Nickname system ────────────────────────────────────────────────
        getCommand("nick").setExecutor(new NicknameCommand(this, nicknameManager));
        // Chat formatting is hooked only when nicknames are on, so stored nicknames have no chat
        // effect while the feature is disabled.
        if (nicknameEnabled) {
            getServer().getPluginManager().registerEvents(new ChatListener(this, nicknameManager), this);
            getLogger().info("Nickname system enabled.");
        } else {
            getLogger().info("Nickname system disabled.");
        }

        // ── Movement listener ──────────────────────────────────────────────
        if (movementCancellationEnabled) {
            // MovementListener receives only the plugin, so the warmup maps, cancel-on-move flags
            // and move threshold it may need all come through this class's getters.
            getServer().getPluginManager().registerEvents(new MovementListener(this), this);
            getLogger().info("Movement cancellation enabled.");
        } else {
            getLogger().info("Movement cancellation disabled.");
        }

        // ── Combat timer ───────────────────────────────────────────────────
        if (combatTimerEnabled) {
            // The manager exists only alongside its listener; otherwise getCombatTimerManager
            // returns null and onDisable skips cancelAll.
            combatTimerManager = new CombatTimerManager(this);
            getServer().getPluginManager().registerEvents(new CombatListener(this, combatTimerManager), this);
            getLogger().info("Combat timer enabled.");
        } else {
            getLogger().info("Combat timer disabled.");
        }

        // ── Ban system ──────
        if (banEnabled) {
            banManager = new BanManager(this);
            getServer().getPluginManager().registerEvents(new BanListener(this, banManager), this);
            getLogger().info("Ban system enabled.");
        } else {
            getLogger().info("Ban system disabled.");
        }
        // Registered even when bans are off, in which case banManager is null and the command must
        // check isBanEnabled before using it.
        BanCommand banCommand = new BanCommand(this, banManager);
        getCommand("ban").setExecutor(banCommand);
        getCommand("ban").setTabCompleter(banCommand);
        getCommand("unban").setExecutor(banCommand);
        getCommand("unban").setTabCompleter(banCommand);

        // ── Trade system ───────────────────────────────────────────────────
        if (tradeEnabled) {
            // The trade listener and the three trade commands get only the plugin and reach this
            // manager through getTradeManager, which returns null when trading is disabled.
            tradeManager = new TradeManager(this);
            getServer().getPluginManager().registerEvents(new TradeListener(this), this);
            getLogger().info("Trade system enabled.");
        } else {
            getLogger().info("Trade system disabled.");
        }
        getCommand("trade").setExecutor(new TradeCommand(this));
        getCommand("tradeaccept").setExecutor(new TradeAcceptCommand(this));
        getCommand("tradedeny").setExecutor(new TradeDenyCommand(this));

        // ── Chunk claim system ─────────────────────────────────────────────
        if (chunkClaimEnabled) {
            chunkManager = new ChunkManager(this);
            getServer().getPluginManager().registerEvents(new ChunkListener(this, chunkManager), this);
            getLogger().info("Chunk claim system enabled.");
        } else {
            getLogger().info("Chunk claim system disabled.");
        }
        // ClaimCommand is both executor and Listener. It is registered for events unconditionally
        // below, so its handlers run even when claims are disabled and chunkManager is null.
        ClaimCommand claimCommand = new ClaimCommand(this, chunkManager);
        getCommand("claim").setExecutor(claimCommand);
        getCommand("claim").setTabCompleter(claimCommand);
        getServer().getPluginManager().registerEvents(claimCommand, this);

        // ── Economy ─────────────────────────────────────────────────────────
        if (economyEnabled) {
            // Order matters here: the provider wraps economyManager, so it is built second.
            // setupVault reads the economyProvider field, so it must run after that assignment.
            economyManager = new EconomyManager(this);
            economyProvider = new FennoZaEconomy(this, economyManager);
            setupVault();

            getServer().getPluginManager().registerEvents(new CashItemListener(this, economyManager), this);
            getLogger().info("Economy system enabled.");
        } else {
            getLogger().info("Economy system disabled.");
        }

        // ── Bounty ──────────────────
        if (bountyEnabled) {
            // The bounty manager and listener exist only when enabled; BountyCommand below still
            // gets the possibly null manager and can consult the aggressive and manual flags
            // through the getters.
            bountyManager = new BountyManager(this);
            getServer().getPluginManager().registerEvents(new BountyListener(this, bountyManager), this);
            getLogger().info("Bounty system enabled.");
        } else {
            getLogger().info("Bounty system disabled.");
        }
        BountyCommand bountyCommand = new BountyCommand(this, bountyManager);
        getCommand("bounty").setExecutor(bountyCommand);
        getCommand("bounty").setTabCompleter(bountyCommand);

        // ── Scoreboard ─────────────────────────────────────────────────────
        if (scoreboardEnabled) {
            // Only the manager is created here; whatever periodic work it runs is stopped in
            // onDisable through stopTask.
            scoreboardManager = new CustomScoreboardManager(this);
            getLogger().info("Scoreboard system enabled.");
        } else {
            getLogger().info("Scoreboard system disabled.");
        }
        ScoreboardCommand scoreboardCommand = new ScoreboardCommand(this, scoreboardManager);
        getCommand("scoreboard").setExecutor(scoreboardCommand);
        getCommand("scoreboard").setTabCompleter(scoreboardCommand);

        // ── Actionbar + Resource Pack ──────────────────────────────────────
        if (actionbarEnabled) {
            actionbarManager = new ActionbarManager(this);
            getLogger().info("Actionbar system enabled.");
        } else {
            getLogger().info("Actionbar system disabled.");
        }

        // Always constructed, so onDisable always calls disable() on it, but enable() runs only
        // when the resource-pack flag is on.
        resourcePackManager = new ResourcePackManager(this);
        if (resourcePackEnabled) {
            resourcePackManager.enable();
            getLogger().info("Resource pack merger enabled.");
        } else {
            getLogger().info("Resource pack merger disabled.");
        }

        // Receives a null manager when the actionbar feature is disabled.
        ActionbarCommand actionbarCommand = new ActionbarCommand(this, actionbarManager);
        getCommand("actionbar").setExecutor(actionbarCommand);
        getCommand("actionbar").setTabCompleter(actionbarCommand);

        // These four economy commands are registered whatever economyEnabled says and receive a
        // null economyManager when it is off.
        getCommand("balance").setExecutor(new BalanceCommand(this, economyManager));
        getCommand("baltop").setExecutor(new BaltopCommand(this, economyManager));
        getCommand("pay").setExecutor(new PayCommand(this, economyManager));
        getCommand("cash").setExecutor(new CashCommand(this, economyManager));

        // The admin command gets the maintenance manager, which is never null at this point
        // because it is created unconditionally above.
        FennozaReloadCommand fennozaCommand = new FennozaReloadCommand(this, maintenanceManager);
        getCommand("fennoza").setExecutor(fennozaCommand);
        getCommand("fennoza").setTabCompleter(fennozaCommand);

        getLogger().info("FennoZa enabled!");
    }

    /**
     * Copies values from the in-memory config into fields, using the second argument of each get
     * call when a key is missing. Calling it again updates what the getters return, but it creates
     * or removes no manager or listener, since onEnable makes those choices once.
     */
    public void loadConfig() {
        maintenanceEnabled          = getConfig().getBoolean("features.maintenance-mode", true);
        homeEnabled                 = getConfig().getBoolean("features.home-system", true);
        tpaEnabled                  = getConfig().getBoolean("features.tpa-system", true);
        nicknameEnabled             = getConfig().getBoolean("features.nickname-system", true);
        movementCancellationEnabled = getConfig().getBoolean("features.movement-cancellation", true);
        combatTimerEnabled          = getConfig().getBoolean("features.combat-timer", true);
        banEnabled                  = getConfig().getBoolean("features.ban-system", true);
        tradeEnabled                = getConfig().getBoolean("features.trade-system", true);
        economyEnabled              = getConfig().getBoolean("features.economy-system",  true);
        scoreboardEnabled           = getConfig().getBoolean("features.scoreboard-system", true);
        actionbarEnabled            = getConfig().getBoolean("features.actionbar-system",  true);
        resourcePackEnabled         = getConfig().getBoolean("features.resource-pack-system", true);

        // For example, home.warmup-seconds: 3 gives 3 * 20 = 60 ticks, and a missing key gives 5 *
        // 20 = 100.
        homeWarmupTicks  = getConfig().getInt("home.warmup-seconds", 5) * 20;
        tpaWarmupTicks   = getConfig().getInt("tpa.warmup-seconds", 5) * 20;
        homeCancelOnMove = getConfig().getBoolean("home.cancel-on-move", true);
        tpaCancelOnMove  = getConfig().getBoolean("tpa.cancel-on-move", true);
        moveThreshold    = getConfig().getDouble("movement.threshold", 0.5);

        combatTimerSeconds     = getConfig().getInt("combat.timer-seconds", 10);
        combatKillOnQuit       = getConfig().getBoolean("combat.kill-on-quit", true);
        combatTitleWarning     = getConfig().getBoolean("combat.title-warning", true);
        combatActionBar        = getConfig().getBoolean("combat.action-bar", true);
        combatMessageOnHit     = getConfig().getBoolean("combat.message-on-hit", true);
        combatPreventCommands  = getConfig().getBoolean("combat.prevent-commands", true);
        combatPreventTeleport  = getConfig().getBoolean("combat.prevent-teleport", true);
        // An empty list here means the config names no allowed commands.
        combatAllowedCommands  = getConfig().getStringList("combat.allowed-commands");

        tradeRange           = getConfig().getInt("trade.range", 10);
        tradeCooldownSeconds = getConfig().getInt("trade.cooldown-seconds", 5);
        // Read among the trade values but used as a feature flag, default true, like the others
        // under features.
        chunkClaimEnabled   = getConfig().getBoolean("features.chunk-claim-system",  true);

        bountyEnabled          = getConfig().getBoolean("features.bounty-system", true);
        bountyAggressiveEnabled = getConfig().getBoolean("bounty.aggressive-bounty-enabled", true);
        bountyManualEnabled    = getConfig().getBoolean("bounty.manual-bounty-enabled", true);
        // Read with getString, so a numeric YAML value such as 75 comes back as the text "75".
        bountyAggressiveAmount = getConfig().getString("bounty.aggressive-amount", "50");
    }

    @Override
    public void onDisable() {
        // Scheduled teleport tasks are cancelled before the maps are cleared, so none fires after
        // shutdown against emptied state. Requests with no task yet are skipped.
        for (TeleportRequest req : activeTeleports.values())
            if (req.getTask() != null) req.getTask().cancel();
        for (List<TeleportRequest> list : requests.values())
            for (TeleportRequest req : list)
                if (req.getTask() != null) req.getTask().cancel();
        // Clearing comes after all cancellation, since the loops above iterate these same maps.
        requests.clear();
        activeTeleports.clear();
        homeWarmups.clear();
        if (combatTimerManager != null) combatTimerManager.cancelAll();
        // Open trade sessions are cancelled one by one with a reason before pending requests are
        // dropped, so participants are told why their trade ended.
        if (tradeManager != null) {
            for (TradeSession session : tradeManager.getAllSessions())
                session.cancelTrade("Plugin reloading.");
            tradeManager.clearAllRequests();
        }

        // Each save is guarded because managers exist only for features enabled at startup;
        // maintenanceManager is the exception and is always set once onEnable has run.
        if (maintenanceManager != null) maintenanceManager.save();
        if (homeManager != null)        homeManager.save();
        if (nicknameManager != null)    nicknameManager.save();
        if (chunkManager != null) chunkManager.save();
        if (economyManager != null) economyManager.save();
        if (bountyManager != null) bountyManager.save();
        // Scoreboard and actionbar managers only stop their tasks; nothing is saved for them here.
        if (scoreboardManager != null) scoreboardManager.stopTask();
        if (actionbarManager  != null) actionbarManager.stopTask();
        if (resourcePackManager != null) resourcePackManager.disable();
        // Unregistering is guarded by Vault's presence, matching setupVault, which registers the
        // provider only when Vault is loaded.
        if (economyProvider != null && getServer().getPluginManager().getPlugin("Vault") != null)
            getServer().getServicesManager().unregister(economyProvider);
        getLogger().info("FennoZa disabled!");
    }

    /**
     * These return the live maps, so callers add to and remove from the same state that onDisable
     * cancels and clears.
     */
    public Map<UUID, List<TeleportRequest>> getRequests()       { return requests; }
    public Map<UUID, TeleportRequest>       getActiveTeleports() { return activeTeleports; }
    public Map<UUID, Location> getHomeWarmups()                 { return homeWarmups; }

    /**
     * Manager getters return null whenever their feature was disabled at startup; callers should
     * test the matching flag first.
     */
    public MaintenanceManager getMaintenanceManager()           { return maintenanceManager; }
    public boolean isMaintenanceEnabled()                       { return maintenanceEnabled; }

    public HomeManager getHomeManager()                         { return homeManager; }
    public boolean isHomeEnabled()                              { return homeEnabled; }
    public boolean isTpaEnabled()                               { return tpaEnabled; }

    public NicknameManager getNicknameManager()                 { return nicknameManager; }
    public boolean isNicknameEnabled()                          { return nicknameEnabled; }
    public boolean isMovementCancellationEnabled()              { return movementCancellationEnabled; }

    /**
     * Values are already in ticks, ready for the Bukkit scheduler, not seconds.
     */
    public int getHomeWarmupTicks()                             { return homeWarmupTicks; }
    public int getTpaWarmupTicks()                              { return tpaWarmupTicks; }
    public boolean isHomeCancelOnMove()                         { return homeCancelOnMove; }
    public boolean isTpaCancelOnMove()                          { return tpaCancelOnMove; }
    public double getMoveThreshold()                            { return moveThreshold; }

    public boolean isCombatTimerEnabled()                       { return combatTimerEnabled; }
    public int getCombatTimerSeconds()                          { return combatTimerSeconds; }
    public boolean isCombatKillOnQuit()                         { return combatKillOnQuit; }
    public boolean isCombatTitleWarning()                       { return combatTitleWarning; }
    public boolean isCombatActionBar()                          { return combatActionBar; }
    public boolean isCombatMessageOnHit()                       { return combatMessageOnHit; }
    public boolean isCombatPreventCommands()                    { return combatPreventCommands; }
    public boolean isCombatPreventTeleport()                    { return combatPreventTeleport; }
    public List<String> getCombatAllowedCommands()              { return combatAllowedCommands; }
    public CombatTimerManager getCombatTimerManager()           { return combatTimerManager; }

    public BanManager getBanManager()                           { return banManager; }
    public boolean isBanEnabled()                               { return banEnabled; }

    public TradeManager getTradeManager()                       { return tradeManager; }
    public boolean isTradeEnabled()                             { return tradeEnabled; }
    public int getTradeRange()                                  { return tradeRange; }
    public int getTradeCooldownSeconds()                        { return tradeCooldownSeconds; }

    /**
     * Null when the chunk claim feature is off.
     */
    public ChunkManager getChunkManager()                        { return chunkManager; }
    public boolean isChunkClaimEnabled()                        { return chunkClaimEnabled; }

    /**
     * Economy flag, with the manager and Vault provider getters below, both null when it is false.
     */
    public boolean isEconomyEnabled() { return economyEnabled; }

    public EconomyManager  getEconomyManager()  { return economyManager; }
    public FennoZaEconomy  getEconomyProvider() { return economyProvider; }

    public BountyManager getBountyManager() { return bountyManager; }

    public CustomScoreboardManager getScoreboardManager() { return scoreboardManager; }
    public boolean isScoreboardEnabled()                  { return scoreboardEnabled; }
    public ActionbarManager  getActionbarManager()        { return actionbarManager; }
    public ResourcePackManager getResourcePackManager()   { return resourcePackManager; }
    public boolean isActionbarEnabled() { return actionbarEnabled; }
    public boolean isBountyEnabled()        { return bountyEnabled; }
    public boolean isBountyAggressiveEnabled() { return bountyAggressiveEnabled; }
    public boolean isBountyManualEnabled()  { return bountyManualEnabled; }

    public String getBountyAggressiveAmount() { return bountyAggressiveAmount; }

    /**
     * Registers the provider as Vault's Economy service at Highest priority, so lookups through
     * the services manager prefer it over lower-priority economies. Without Vault nothing is
     * registered, while the plugin's own economy commands still use economyManager directly.
     */
    private void setupVault() {
        if (getServer().getPluginManager().getPlugin("Vault") != null) {
            getServer().getServicesManager().register(
                    Economy.class,
                    economyProvider,
                    this,
                    ServicePriority.Highest
            );
            getLogger().info("Hooked into Vault.");
        } else {
            getLogger().info("Vault not found — economy works independently.");
        }
    }
}
