/*
 * Keeps per-player ore and tree toggles in step with who is online: joining players copy the
 * global flags, and quitting players are dropped, so the tree-break handler finds an entry for
 * each online player.
 */
package com.belvavik.plugin.Listener;

import com.belvavik.plugin.Main;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerLogListener implements Listener {
    private Main plugin;

    public PlayerLogListener(Main plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        // Later changes to the global flags don't reach players already online.
        plugin.breakOreActivePerPlayer.put(e.getPlayer(), plugin.breakOreActive);
        plugin.breakTreeActivePerPlayer.put(e.getPlayer(), plugin.breakTreeActive);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        // Drops the departed Player objects from both maps.
        plugin.breakOreActivePerPlayer.remove(e.getPlayer());
        plugin.breakTreeActivePerPlayer.remove(e.getPlayer());
    }
}
