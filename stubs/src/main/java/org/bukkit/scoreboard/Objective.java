// Stand-in for org.bukkit.scoreboard.Objective (Bukkit API): a titled list of scored entries.
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Objective {
    private final String displayName;
    private final Map<String, Score> scores = new LinkedHashMap<>();
    private DisplaySlot slot;

    public Objective(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() { return displayName; }
    public DisplaySlot getDisplaySlot() { return slot; }
    /**
     * Another objective keeps this slot here, unlike Bukkit.
     */
    public void setDisplaySlot(DisplaySlot slot) { this.slot = slot; }

    public Score getScore(String entry) {
        return scores.computeIfAbsent(entry, Score::new);
    }

    /** The entries from the highest score down, as a sidebar shows them. */
    public List<Score> getScoresDescending() {
        List<Score> list = new ArrayList<>(scores.values());
        list.sort(Comparator.comparingInt(Score::getScore).reversed());
        return list;
    }
}
