/*
 * Holds one claimed chunk: its world name, chunk coordinates and owner, plus three mutable
 * permission flags for PvP, block breaking and interaction. The location fields are final, so a
 * claim's key never changes after construction, while the flags can be toggled in place.
 */
package com.fennoza.model;

import java.util.UUID;

public class ChunkClaim {
    private final String world;
    private final int x;
    private final int z;
    private final UUID owner;
    private boolean pvpAllowed;
    private boolean breakAllowed;
    private boolean interactAllowed;

    /**
     * Short form used for a new claim: every permission flag starts false, so others are denied
     * until the owner enables them.
     */
    public ChunkClaim(String world, int x, int z, UUID owner) {
        this.world = world;
        this.x = x;
        this.z = z;
        this.owner = owner;
        this.pvpAllowed = false;
        this.breakAllowed = false;
        this.interactAllowed = false;
    }

    public ChunkClaim(String world, int x, int z, UUID owner, boolean pvpAllowed, boolean breakAllowed, boolean interactAllowed) {
        this.world = world;
        this.x = x;
        this.z = z;
        this.owner = owner;
        this.pvpAllowed = pvpAllowed;
        this.breakAllowed = breakAllowed;
        this.interactAllowed = interactAllowed;
    }

    public String getWorld() { return world; }
    public int getX() { return x; }
    public int getZ() { return z; }
    public UUID getOwner() { return owner; }
    public boolean isPvpAllowed() { return pvpAllowed; }
    public boolean isBreakAllowed() { return breakAllowed; }
    public boolean isInteractAllowed() { return interactAllowed; }

    public void setPvpAllowed(boolean pvpAllowed) { this.pvpAllowed = pvpAllowed; }
    public void setBreakAllowed(boolean breakAllowed) { this.breakAllowed = breakAllowed; }
    public void setInteractAllowed(boolean interactAllowed) { this.interactAllowed = interactAllowed; }

    /**
     * Uses the same format as createKey, so a stored claim and a lookup by coordinates agree;
     * world "world", x -3, z 7 gives "world;-3;7".
     */
    public String getKey() {
        return world + ";" + x + ";" + z;
    }

    public static String createKey(String world, int x, int z) {
        return world + ";" + x + ";" + z;
    }
}
