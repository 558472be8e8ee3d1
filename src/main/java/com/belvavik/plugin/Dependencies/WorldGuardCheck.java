package com.belvavik.plugin.Dependencies;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;

import org.bukkit.Location;

/**
 * Asks WorldGuard whether any of its regions applies at a location. Only called when WorldGuard is installed.
 */
public class WorldGuardCheck {

	public static boolean isRegionProtected(Location location) {
		return WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery()
				.getApplicableRegions(BukkitAdapter.adapt(location)).size() > 0;
	}
}
