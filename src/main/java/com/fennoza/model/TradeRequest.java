/*
 * Records a trade invitation from one player to another by UUID; it starts PENDING, and its state
 * is then changed through setState.
 */
package com.fennoza.model;

import java.util.UUID;

import org.bukkit.entity.Player;

public class TradeRequest {
    private final UUID sender;
    private final UUID target;
    private boolean accepted;
    private State state;

    public enum State {
        PENDING, ACCEPTED, CANCELLED
    }

    /**
     * Keeps only the UUIDs, so the request holds no Player objects.
     */
    public TradeRequest(Player sender, Player target) {
        this.sender = sender.getUniqueId();
        this.target = target.getUniqueId();
        this.state = State.PENDING;
    }

    public UUID getSender() { return sender; }
    public UUID getTarget() { return target; }
    public State getState() { return state; }
    public void setState(State state) { this.state = state; }
}
