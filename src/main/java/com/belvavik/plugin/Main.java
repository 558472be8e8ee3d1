/*
 * Plugin entry class that loads the config, registers the ore, tree, nether-tree and player
 * listeners, and holds the switches they read. Two global flags come from the config, and two
 * per-player maps let each player turn ore or tree breaking off for themselves; the nether tree
 * listener needs both true. onEnable seeds the maps for players already online and records whether
 * WorldGuard is present. The /breaktogether command shows help, reloads, saves new global flags to
 * the config, or flips the sender's own map entries.
 */
package com.belvavik.plugin;

import com.belvavik.plugin.Listener.BreakNetherTreeListener;
import com.belvavik.plugin.Listener.BreakOreListener;
import com.belvavik.plugin.Listener.BreakTreeListener;
import com.belvavik.plugin.Listener.PlayerLogListener;

import java.util.HashMap;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

	/**
	 * Read when the plugin object is built; the reload subcommand reassigns it after reloadConfig
	 * so later reads see the file's new contents.
	 */
	public FileConfiguration config = getConfig();

	/**
	 * Set to this in onEnable and used as the owner when registering and unregistering listeners.
	 */
	private Plugin plugin;
	
    /**
     * Keyed by Player and held only in memory; entries are filled in onEnable for players online
     * then and changed by the ores and trees subcommands.
     */
    public HashMap<Player, Boolean> breakOreActivePerPlayer = new HashMap<Player, Boolean>();
    public HashMap<Player, Boolean> breakTreeActivePerPlayer = new HashMap<Player, Boolean>();

	/**
	 * Default to true when the key is missing; the enable and disable subcommands refresh these
	 * fields after saving the config.
	 */
	public boolean breakOreActive = config.getBoolean("breakOreActive", true);
	public boolean breakTreeActive = config.getBoolean("breakTreeActive", true);
	/**
	 * Set when the plugin manager reports a plugin named WorldGuard; the nether tree listener then
	 * skips logs in protected regions.
	 */
	public boolean worldGuardInstalled = false;

	@Override
	public void onEnable() {
		plugin = this;
		// Copies the bundled config into the data folder only when no file exists there yet.
		saveDefaultConfig();
		getServer().getPluginManager().registerEvents(new BreakOreListener(this), plugin);
		getServer().getPluginManager().registerEvents(new PlayerLogListener(this), plugin);
		getServer().getPluginManager().registerEvents(new BreakNetherTreeListener(this), plugin);
		getServer().getPluginManager().registerEvents(new BreakTreeListener(this), plugin);
		
		if(getServer().getPluginManager().getPlugin("WorldGuard") != null) {
			worldGuardInstalled = true;
            getServer().getConsoleSender().sendMessage(ChatColor.GOLD + "BreakTogether - WorldGuard has been found!");
		}
		
		getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "BreakTogether 1.2 has been enabled!");
		
		// Each online player gets the current global flags, so when onEnable runs again on reload
		// any personal toggle is overwritten.
		if(getServer().getOnlinePlayers().size() > 0) {
		    for(Player p : getServer().getOnlinePlayers()) {
		        breakOreActivePerPlayer.put(p, breakOreActive);
		        breakTreeActivePerPlayer.put(p, breakTreeActive);
		    }
		}

	}

	@Override
	public void onDisable() {
		getServer().getConsoleSender().sendMessage(ChatColor.RED + "BreakTogether 1.2 has been disabled!");
	}
	
	/**
	 * Handles the command only for players; any other sender falls through to return true with no
	 * reply. Returning false, as on missing arguments, makes Bukkit show the command's usage text.
	 */
	@Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if(cmd.getName().equalsIgnoreCase("breaktogether") && sender instanceof Player) {
            Player player = (Player) sender;
            
            if(args.length == 0) {
                sender.sendMessage("§cUse /bt help for more info");
                return false;
            }
            
            if(args[0].equalsIgnoreCase("help")) {
                // The § codes set chat colors and styles.
                player.sendMessage("§c======== BreakTogether 1.2 ========");
                player.sendMessage("§7§lBreak§7§l§oTogether §7§l1.2 by §7§l§o@DevOne §7§l§ §7§l§o@DevTwo");
                player.sendMessage("§7§o/bt help §7- Shows this help menu");
                player.sendMessage("§7§o/bt reload §7- Reloads the plugin");
                player.sendMessage("§7§o/bt §7§o<§6§oores§7§o/§2§otrees§7> §7§o<§a§oon§7§o/§c§ooff§7§o> §7- Disables/Enables the plugin for you");
                player.sendMessage("§7§o/bt §7§o<§c§odisable§7§o/§a§oenable§7§o> §7§o<§6§oores§7§o/§2§otrees§7§o> §7- Disables/Enables the plugin for everyone");
            } else if(args[0].equalsIgnoreCase("reload")) {
                if(player.hasPermission("breaktogether.reload")) {
                    player.sendMessage("§aReloading BreakTogether 1.2...");
                    //Reload Plugin here
                    onDisable();
                    HandlerList.unregisterAll(plugin);
                    onEnable();
                    plugin.reloadConfig();
                    config = getConfig();
                    
                    player.sendMessage("§aBreakTogether 1.2 has been reloaded!");
                } else {
                    player.sendMessage(config.getString("noPermission")); 
                }
            } else if(args[0].equalsIgnoreCase("disable")) {
                if(player.hasPermission("breaktogether.disable")) {
                    // A missing second argument returns false so the usage text is shown.
                    if(args.length == 1) {
                        player.sendMessage("§cUse /bt help for more info");
                        return false;
                    }
                    if(args[1].equalsIgnoreCase("ores")) {
                        player.sendMessage("§cOre breaking has been disabled for everyone!");
                        // Disable ore breaking here
                        config.set("breakOreActive", false);
                        this.saveConfig();
                        breakOreActive = config.getBoolean("breakOreActive");
                    }
                    if(args[1].equalsIgnoreCase("trees")) {
                        player.sendMessage("§cTrees breaking has been disabled for everyone!");
                        // Disable trees breaking here
                        config.set("breakTreeActive", false);
                        this.saveConfig();
                        breakTreeActive = config.getBoolean("breakTreeActive");
                    }
                } else {
                    player.sendMessage(config.getString("noPermission")); 
                }
            } else if(args[0].equalsIgnoreCase("enable")) {
                if(player.hasPermission("breaktogether.enable")) {
                    if(args.length == 1) {
                        player.sendMessage("§cUse /bt help for more info");
                        return false;
                    }
                    if(args[1].equalsIgnoreCase("ores")) {
                        player.sendMessage("§aOre breaking has been enabled for everyone!");
                        config.set("breakOreActive", true);
                        this.saveConfig();
                        breakOreActive = config.getBoolean("breakOreActive");
                    }
                    if(args[1].equalsIgnoreCase("trees")) {
                        player.sendMessage("§aTrees breaking has been enabled for everyone!");
                        config.set("breakTreeActive", true);
                        this.saveConfig();
                        breakTreeActive = config.getBoolean("breakTreeActive");
                    }
                } else {
                    player.sendMessage(config.getString("noPermission")); 
                }
            } else if(args[0].equalsIgnoreCase("ores")) {
                if(player.hasPermission("breaktogether.breakores.toggle")) {
                    if(args.length == 1) {
                        player.sendMessage("§cUse /bt help for more info");
                        return false;
                    }
                    // Only the sender's own entry changes and nothing is saved, so the choice
                    // lasts until onEnable reseeds the map or the server stops; arguments other
                    // than on or off do nothing.
                    if(args[1].equalsIgnoreCase("on")) {
                        player.sendMessage("§aOre breaking has been enabled for you!");
                        breakOreActivePerPlayer.put(player, true);
                    }
                    if(args[1].equalsIgnoreCase("off")) {
                        player.sendMessage("§cOre breaking has been disabled for you!");
                        breakOreActivePerPlayer.put(player, false);
                    }
                } else {
                    player.sendMessage(config.getString("noPermission")); 
                }
            } else if(args[0].equalsIgnoreCase("trees")) {
                if(player.hasPermission("breaktogether.breaktrees.toggle")) {
                    if(args.length == 1) {
                        player.sendMessage("§cUse /bt help for more info");
                        return false;
                    }
                    if(args[1].equalsIgnoreCase("on")) {
                        player.sendMessage("§aTrees breaking has been enabled for you!");
                        breakTreeActivePerPlayer.put(player, true);
                    }
                    if(args[1].equalsIgnoreCase("off")) {
                        player.sendMessage("§cTrees breaking has been disabled for you!");
                        breakTreeActivePerPlayer.put(player, false);
                    }
                } else {
                    player.sendMessage(config.getString("noPermission")); 
                }
            } else {
                // Any first argument not matched above ends here.
                player.sendMessage("§cCommand not found! use /bt help for more info!");
            }
        }
        // True also covers a matched subcommand whose second argument was not recognised, so no
        // usage text appears then.
        return true;
    }

}
