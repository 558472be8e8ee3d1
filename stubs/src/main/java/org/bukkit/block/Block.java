// Stand-in for the Minecraft server's Bukkit API.
package org.bukkit.block;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

public interface Block {
    Material getType();

    void setType(Material type);

    BlockData getBlockData();

    void setBlockData(BlockData data);

    Block getRelative(BlockFace face);

    Location getLocation();

    int getY();

    Collection<ItemStack> getDrops();

    boolean breakNaturally();

    boolean breakNaturally(ItemStack tool);
}
