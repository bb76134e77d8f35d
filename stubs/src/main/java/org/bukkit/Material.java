// Stand-in for org.bukkit.Material (Bukkit API): the materials the plug-in names, and a few to give.
package org.bukkit;

public enum Material {
    AIR, STONE, DIRT, DIAMOND, IRON_INGOT, GOLD_INGOT, EMERALD, PAPER, BOOK, ARROW,
    GRAY_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE, ORANGE_WOOL, LIME_WOOL, RED_WOOL, GREEN_WOOL,
    GOLD_BLOCK, REDSTONE_BLOCK, DIAMOND_SWORD, DIAMOND_PICKAXE, STICKY_PISTON;

    public boolean isAir() {
        return this == AIR;
    }
}
