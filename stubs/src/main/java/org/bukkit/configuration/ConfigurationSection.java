// Stand-in for org.bukkit.configuration.ConfigurationSection (Bukkit API): values under dotted paths,
// nested sections for each dot; the root may have defaults, read where a value is absent.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    /**
     * Set only on the root: unlike Bukkit, a nested section never reads the root's defaults.
     */
    protected ConfigurationSection defaults;

    public Object get(String path) {
        Object value = get(path, null);
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    public Object get(String path, Object def) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            Object value = map.get(path);
            return value == null ? def : value;
        }
        return map.get(path.substring(0, dot)) instanceof ConfigurationSection section
                ? section.get(path.substring(dot + 1), def) : def;
    }

    /** Sets the value, making the sections on its path; null removes it. */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) map.remove(path); else map.put(path, value);
            return;
        }
        String key = path.substring(0, dot);
        if (!(map.get(key) instanceof ConfigurationSection)) {
            if (value == null) return;
            map.put(key, new ConfigurationSection());
        }
        ((ConfigurationSection) map.get(key)).set(path.substring(dot + 1), value);
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    /** A copy of the keys; with deep, the nested paths too. */
    public Set<String> getKeys(boolean deep) {
        // Only this section's own keys; Bukkit also adds the defaults' keys when copyDefaults is
        // on.
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            keys.add(e.getKey());
            if (deep && e.getValue() instanceof ConfigurationSection section) {
                for (String sub : section.getKeys(true)) keys.add(e.getKey() + "." + sub);
            }
        }
        return keys;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        // An absent path gives the defaults' own section; Bukkit creates an empty section at the
        // path instead.
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    public String getString(String path) {
        Object value = get(path);
        return value != null ? value.toString() : null;
    }

    public String getString(String path, String def) {
        Object value = get(path, null);
        return value != null ? value.toString() : def;
    }

    public int getInt(String path) { return (int) number(get(path), 0); }
    public int getInt(String path, int def) { return (int) number(get(path, null), def); }
    /**
     * Ignores the defaults, unlike Bukkit and the other one-argument getters here.
     */
    public long getLong(String path) { return getLong(path, 0L); }
    public long getLong(String path, long def) { return get(path, null) instanceof Number n ? n.longValue() : def; }
    public double getDouble(String path) { return number(get(path), 0); }
    public double getDouble(String path, double def) { return number(get(path, null), def); }

    public boolean getBoolean(String path) {
        return get(path) instanceof Boolean b && b;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path, null) instanceof Boolean b ? b : def;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            // Every non-null element is stringified; Bukkit keeps only strings and primitive
            // wrappers.
            for (Object v : values) if (v != null) list.add(String.valueOf(v));
        }
        return list;
    }

    private static double number(Object value, double def) {
        return value instanceof Number n ? n.doubleValue() : def;
    }

    /** The values as nested maps, with the defaults' values where this has none, when asked. */
    protected Map<String, Object> toMap(ConfigurationSection withDefaults) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (withDefaults != null) {
            for (Map.Entry<String, Object> e : withDefaults.map.entrySet()) {
                if (!map.containsKey(e.getKey())) {
                    out.put(e.getKey(), e.getValue() instanceof ConfigurationSection s ? s.toMap(null) : e.getValue());
                }
            }
        }
        for (Map.Entry<String, Object> e : map.entrySet()) {
            Object def = withDefaults == null ? null : withDefaults.map.get(e.getKey());
            out.put(e.getKey(), e.getValue() instanceof ConfigurationSection s
                    ? s.toMap(def instanceof ConfigurationSection d ? d : null) : e.getValue());
        }
        return out;
    }
}
