// Stand-in for the Minecraft server's Bukkit API: takes a plug-in's listeners off the stand-in server.
package org.bukkit.event;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.standin.StandInServer;

public class HandlerList {
    public static void unregisterAll(Plugin plugin) {
        ((StandInServer) Bukkit.getServer()).unregisterAll(plugin);
    }
}
