// Stand-in for the Minecraft server's Bukkit API: leaves placed by a player are persistent.
package org.bukkit.block.data.type;

import org.bukkit.block.data.BlockData;

public interface Leaves extends BlockData {
    boolean isPersistent();

    void setPersistent(boolean persistent);
}
