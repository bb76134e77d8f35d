package com.fennoza.model;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * A named home. It keeps the world's name rather than the World, so a home set in a world that is
 * not loaded right now is still kept and saved.
 */
public class PlayerHome {
    /**
     * All fields are final; a changed home is a new object passed to setHome.
     */
    private final String name;
    private final String world;
    private final double x;
    private final double y;
    private final double z;
    private final float yaw;
    private final float pitch;

    public PlayerHome(String name, Location location) {
        // The location must have a world; only that world's name is kept.
        this(name, location.getWorld().getName(), location.getX(), location.getY(), location.getZ(),
                location.getYaw(), location.getPitch());
    }

    public PlayerHome(String name, String world, double x, double y, double z, float yaw, float pitch) {
        this.name = name;
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        // yaw and pitch are floats as in Location; load reads them as doubles and casts back.
        this.pitch = pitch;
    }

    public String getName() { return name; }
    public String getWorldName() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }

    /**
     * Returns the home in the world it was set in: {@code current} when the names match, else the
     * server's loaded world of that name, or null when no such world is loaded.
     */
    public Location toLocation(World current) {
        // current must not be null; a home in the player's present world is resolved without a
        // server lookup.
        World target = current.getName().equals(world) ? current : Bukkit.getWorld(world);
        if (target == null) return null;
        return new Location(target, x, y, z, yaw, pitch);
    }
}
