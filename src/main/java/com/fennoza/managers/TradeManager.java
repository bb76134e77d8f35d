/*
 * Keeps pending trade requests per target player and active trade sessions per participant in two
 * in-memory HashMaps, with no synchronization. Requests are appended to the target's list, so the
 * newest is last, and the list is dropped once its final request is removed. Each session is
 * stored under both players' UUIDs, so lookups work from either side, and startSession and
 * removeSession always add and remove both keys together.
 */
package com.fennoza.managers;

import com.fennoza.FennoZa;
import com.fennoza.model.TradeRequest;
import com.fennoza.model.TradeSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

public class TradeManager {

    private final FennoZa plugin;
    private final Map<UUID, TradeSession> activeSessions = new HashMap<>();
    private final Map<UUID, List<TradeRequest>> pendingRequests = new HashMap<>();

    public TradeManager(FennoZa plugin) {
        this.plugin = plugin;
    }

    public void addRequest(TradeRequest request) {
        pendingRequests.computeIfAbsent(request.getTarget(), k -> new ArrayList<>()).add(request);
    }

    public List<TradeRequest> getRequests(Player player) {
        // Returns the stored list itself rather than a copy, or an immutable empty list when there
        // are no requests.
        return pendingRequests.getOrDefault(player.getUniqueId(), Collections.emptyList());
    }

    public TradeRequest getNewestRequest(Player player) {
        List<TradeRequest> requests = pendingRequests.get(player.getUniqueId());
        if (requests == null || requests.isEmpty()) return null;
        return requests.get(requests.size() - 1);
    }

    public void removeRequest(TradeRequest request) {
        List<TradeRequest> requests = pendingRequests.get(request.getTarget());
        if (requests != null) {
            requests.remove(request);
            if (requests.isEmpty()) pendingRequests.remove(request.getTarget());
        }
    }

    public void startSession(TradeSession session) {
        activeSessions.put(session.getPlayer1(), session);
        activeSessions.put(session.getPlayer2(), session);
    }

    public TradeSession getSession(Player player) {
        return activeSessions.get(player.getUniqueId());
    }

    public boolean isInTrade(Player player) {
        return activeSessions.containsKey(player.getUniqueId());
    }

    public void removeSession(TradeSession session) {
        activeSessions.remove(session.getPlayer1());
        activeSessions.remove(session.getPlayer2());
    }

    public void clearAllRequests() {
        pendingRequests.clear();
    }

    public Collection<TradeSession> getAllSessions() {
        // The set collapses the two map entries each session has into one.
        return new HashSet<>(activeSessions.values());
    }
}
