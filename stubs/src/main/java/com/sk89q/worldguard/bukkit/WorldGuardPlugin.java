// Stand-in for the WorldGuard plug-in, so that a server can load a plug-in named "WorldGuard".
package com.sk89q.worldguard.bukkit;

import org.bukkit.plugin.java.JavaPlugin;

public class WorldGuardPlugin extends JavaPlugin {
}
