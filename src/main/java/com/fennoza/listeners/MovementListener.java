/*
 * Cancels teleport warmups when a player moves and cleans up teleport state when a player leaves.
 * On each move, an accepted teleport request is compared with its warmup start location; otherwise
 * a home warmup is compared with its start location. Moving past the configured threshold on any
 * axis, or changing world, cancels the warmup. On quit, the player's active teleport is removed
 * and its task cancelled, requests stored under the player are marked cancelled with their senders
 * told, and the home warmup is cleared.
 */
package com.fennoza.listeners;

import com.fennoza.FennoZa;
import com.fennoza.model.TeleportRequest;

import java.util.List;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class MovementListener implements Listener {

    private final FennoZa plugin;

    public MovementListener(FennoZa plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // ── TPA warmup cancellation ───────────────────────────────────────────
        TeleportRequest request = plugin.getActiveTeleports().get(uuid);
        // Only an accepted request is in its warmup; other states fall through to the home check.
        if (request != null && request.getState() == TeleportRequest.State.ACCEPTED) {
            // With move-cancel off for TPA this returns at once, so a home warmup is not checked
            // while an accepted teleport exists.
            if (!plugin.isTpaCancelOnMove()) return;

            Location from = request.getWarmupStartLocation();
            Location to = player.getLocation();

            if (hasMoved(from, to)) {
                cancelTeleport(player, request);
            }
            // The teleport branch always returns, so home warmups are checked only when no
            // accepted teleport is found.
            return;
        }

        // ── Home warmup cancellation ──────────────────────────────────────────
        Location homeStartLoc = plugin.getHomeWarmups().get(uuid);
        if (homeStartLoc != null) {
            if (!plugin.isHomeCancelOnMove()) return;

            Location to = player.getLocation();
            if (hasMoved(homeStartLoc, to)) {
                cancelHomeWarmup(player);
            }
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();

        // TPA cleanup
        TeleportRequest active = plugin.getActiveTeleports().remove(player.getUniqueId());
        if (active != null) {
            // The warmup task, if any, is cancelled and the request marked cancelled before the
            // target is told.
            if (active.getTask() != null) active.getTask().cancel();
            active.setState(TeleportRequest.State.CANCELLED);
            Player target = plugin.getServer().getPlayer(active.getTarget());
            if (target != null && target.isOnline()) {
                target.sendMessage(ChatColor.RED + "The teleporting player has disconnected.");
            }
        }
        // Requests are stored under this player's UUID, and each sender still online is told the
        // target left.
        List<TeleportRequest> pending = plugin.getRequests().remove(player.getUniqueId());
        if (pending != null) {
            for (TeleportRequest req : pending) {
                req.setState(TeleportRequest.State.CANCELLED);
                Player requester = plugin.getServer().getPlayer(req.getSender());
                if (requester != null && requester.isOnline()) {
                    requester.sendMessage(ChatColor.RED + "Your teleport request target has disconnected.");
                }
            }
        }

        // Home warmup cleanup
        cleanupHomeWarmup(player);
    }

    private boolean hasMoved(Location from, Location to) {
        // A world change counts as movement regardless of coordinates.
        if (!from.getWorld().equals(to.getWorld())) return true;
        double threshold = plugin.getMoveThreshold();
        // Each axis is checked separately, not the straight-line distance. With threshold 0.5,
        // moving 0.4 on both X and Z (about 0.57 overall) does not cancel, while 0.6 on X alone
        // does.
        return Math.abs(from.getX() - to.getX()) > threshold ||
               Math.abs(from.getY() - to.getY()) > threshold ||
               Math.abs(from.getZ() - to.getZ()) > threshold;
    }

    private void cancelTeleport(Player player, TeleportRequest request) {
        request.setState(TeleportRequest.State.CANCELLED);
        if (request.getTask() != null) request.getTask().cancel();
        // The request leaves the active map, and both the mover and the target, if online, are
        // told.
        plugin.getActiveTeleports().remove(player.getUniqueId());
        player.sendMessage(ChatColor.RED + "Teleport cancelled — you moved!");
        Player target = plugin.getServer().getPlayer(request.getTarget());
        if (target != null && target.isOnline()) {
            target.sendMessage(ChatColor.RED + player.getName() + " moved — teleport cancelled.");
        }
    }

    private void cancelHomeWarmup(Player player) {
        plugin.getHomeWarmups().remove(player.getUniqueId());
        player.sendMessage(ChatColor.RED + "Home teleport cancelled — you moved!");
    }

    /** Removes any pending home warmup state for the player. */
    public void cleanupHomeWarmup(Player player) {
        // Performs the same removal as cancelHomeWarmup but sends no message, which suits the quit
        // handler.
        plugin.getHomeWarmups().remove(player.getUniqueId());
    }
}
