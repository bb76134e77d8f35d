// Stand-in for org.bukkit.event.player.AsyncPlayerPreLoginEvent (Bukkit API): a login that may be refused.
package org.bukkit.event.player;

import java.util.UUID;

import org.bukkit.event.Event;

public class AsyncPlayerPreLoginEvent extends Event {
    public enum Result { ALLOWED, KICK_FULL, KICK_BANNED, KICK_WHITELIST, KICK_OTHER }

    private final String name;
    private final UUID uniqueId;
    private Result result = Result.ALLOWED;
    private String kickMessage = "";

    public AsyncPlayerPreLoginEvent(String name, UUID uniqueId) {
        this.name = name;
        this.uniqueId = uniqueId;
    }

    public String getName() { return name; }
    public UUID getUniqueId() { return uniqueId; }
    public Result getLoginResult() { return result; }
    public String getKickMessage() { return kickMessage; }

    /**
     * There is no allow() to undo this and no getAddress, both of which Bukkit has.
     */
    public void disallow(Result result, String message) {
        this.result = result;
        this.kickMessage = message;
    }
}
