// Stand-in for the Vault plug-in: loaded before FennoZa so that its Economy can be registered.
package net.milkbowl.vault;

import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin {
}
