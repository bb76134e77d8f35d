// Stand-in for org.bukkit.World (Bukkit API): a named world with a spawn point.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public class World {
    private final Server server;
    private final String name;

    public World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() { return name; }

    public Location getSpawnLocation() {
        // A fixed 0, 64, 0, unlike Bukkit's settable spawn.
        return new Location(this, 0, 64, 0);
    }

    public Chunk getChunkAt(int x, int z) {
        return new Chunk(this, x, z);
    }

    /** Items on the ground are not simulated: the drop is printed. */
    public void dropItemNaturally(Location location, ItemStack item) {
        server.print("(" + name + ": " + item + " dropped at " + location.getBlockX() + " "
                + location.getBlockY() + " " + location.getBlockZ() + ")");
    }
}
