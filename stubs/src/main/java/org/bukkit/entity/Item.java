// Stand-in for the Minecraft server's Bukkit API: an item lying in a world.
package org.bukkit.entity;

public interface Item {
}
