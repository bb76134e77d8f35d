/*
 * Tracks one teleport request between two players by UUID, together with its lifecycle state, the
 * scheduled task driving it and the location where the warmup began.
 */
package com.fennoza.model;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class TeleportRequest {
    private final UUID sender;
    private final UUID target;
    private State state;
    private BukkitTask task;
    private Location warmupStartLocation;

    public enum State {
        PENDING, ACCEPTED, COMPLETED, CANCELLED
    }

    public TeleportRequest(Player sender, Player target) {
        this.sender = sender.getUniqueId();
        this.target = target.getUniqueId();
        this.state = State.PENDING;
    }

    public UUID getSender() { return sender; }
    public UUID getTarget() { return target; }

    public Location getWarmupStartLocation() { return warmupStartLocation; }
    /**
     * Stores a clone, so later changes to the caller's Location object do not move the recorded
     * start point; a null argument throws.
     */
    public void setWarmupStartLocation(Location location) { this.warmupStartLocation = location.clone(); }

    public State getState() { return state; }
    public void setState(State state) { this.state = state; }

    public BukkitTask getTask() { return task; }
    public void setTask(BukkitTask task) { this.task = task; }
}
