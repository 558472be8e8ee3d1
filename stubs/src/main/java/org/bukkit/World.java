// Stand-in for the Minecraft server's Bukkit API.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public interface World {
    Block getBlockAt(int x, int y, int z);

    Environment getEnvironment();

    Item dropItemNaturally(Location location, ItemStack item);

    /**
     * Lacks THE_END here, unlike Bukkit's Environment.
     */
    enum Environment {
        NORMAL, NETHER
    }
}
