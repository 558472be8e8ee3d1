// Stand-in for WorldEdit's API, which WorldGuard 7 uses: a block position in a world.
package com.sk89q.worldedit.util;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;

public class Location {
    private final World extent;
    private final BlockVector3 position;

    public Location(World extent, BlockVector3 position) {
        this.extent = extent;
        this.position = position;
    }

    public World getExtent() {
        return extent;
    }

    public BlockVector3 toBlockPoint() {
        return position;
    }
}
