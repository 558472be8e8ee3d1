// Stand-in for WorldEdit's API, which WorldGuard 7 uses: a world, one for each Bukkit world.
package com.sk89q.worldedit.world;

public interface World {
}
