// Stand-in for org.bukkit.World (Bukkit API): a named world with a spawn point; dropped items are listed.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public class World {
    private final Server server;
    private final String name;
    private final List<ItemStack> drops = new ArrayList<>();

    public World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() { return name; }

    public Location getSpawnLocation() {
        return new Location(this, 0, 64, 0);
    }

    public Chunk getChunkAt(int x, int z) {
        return new Chunk(this, x, z);
    }

    /** Items on the ground are not simulated: the stack is kept in a list and the drop is printed. */
    public void dropItemNaturally(Location location, ItemStack item) {
        drops.add(item.clone());
        server.print("(" + name + ": " + item + " dropped at " + location.getBlockX() + " "
                + location.getBlockY() + " " + location.getBlockZ() + ")");
    }

    public List<ItemStack> getDrops() { return drops; }
}
