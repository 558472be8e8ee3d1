// Stand-in for WorldEdit's API, which WorldGuard 7 uses: turns Bukkit's worlds and locations into WorldEdit's.
package com.sk89q.worldedit.bukkit;

import java.util.Map;
import java.util.WeakHashMap;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.util.Location;
import com.sk89q.worldedit.world.World;

public final class BukkitAdapter {
    private static final Map<org.bukkit.World, World> WORLDS = new WeakHashMap<>();

    private BukkitAdapter() {
    }

    public static World adapt(org.bukkit.World world) {
        return WORLDS.computeIfAbsent(world, w -> new World() {
        });
    }

    public static Location adapt(org.bukkit.Location location) {
        // This stub floors to a block position; WorldEdit's adapter keeps exact coordinates.
        BlockVector3 position = BlockVector3.at((int) Math.floor(location.getX()), (int) Math.floor(location.getY()), (int) Math.floor(location.getZ()));
        return new Location(adapt(location.getWorld()), position);
    }
}
