// Stand-in for the Minecraft server's Bukkit API.
package org.bukkit.plugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public interface Plugin {
    String getName();

    void onEnable();

    void onDisable();

    void reloadConfig();

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
