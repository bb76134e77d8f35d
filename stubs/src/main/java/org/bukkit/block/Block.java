// Stand-in for org.bukkit.block.Block (Bukkit API): a block position; block types are not simulated.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;

public class Block {
    private final Location location;

    public Block(World world, int x, int y, int z) {
        this.location = new Location(world, x, y, z);
    }

    public World getWorld() { return location.getWorld(); }
    public Chunk getChunk() { return location.getChunk(); }
    public Location getLocation() { return location.clone(); }
}
