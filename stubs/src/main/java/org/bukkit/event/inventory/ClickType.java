// Stand-in for org.bukkit.event.inventory.ClickType (Bukkit API): how a slot was clicked.
package org.bukkit.event.inventory;

/**
 * Only five click types here; Bukkit also has middle, number-key and drop clicks.
 */
public enum ClickType {
    LEFT, SHIFT_LEFT, RIGHT, SHIFT_RIGHT, DOUBLE_CLICK
}
