// Stand-in for PlaceholderAPI, which is not loaded here: with no expansions installed, text is unchanged.
package me.clip.placeholderapi;

import org.bukkit.entity.Player;

public final class PlaceholderAPI {
    private PlaceholderAPI() {
    }

    public static String setPlaceholders(Player player, String text) {
        return text;
    }
}
