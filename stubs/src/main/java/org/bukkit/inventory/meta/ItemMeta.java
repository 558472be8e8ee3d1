// Stand-in for the Minecraft server's Bukkit API.
package org.bukkit.inventory.meta;

public interface ItemMeta {
}
