// Stand-in for a world of the Minecraft server: blocks kept by coordinates, air by default and VOID_AIR outside
// heights -64 to 319; items dropped in it are kept in a list.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class StandInWorld implements World {
    public final List<ItemStack> drops = new ArrayList<>();
    private final Environment environment;
    private final Map<List<Integer>, Material> types = new HashMap<>();
    private final Set<List<Integer>> persistent = new HashSet<>();

    public StandInWorld(Environment environment) {
        this.environment = environment;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(this, x, y, z);
    }

    public Environment getEnvironment() {
        return environment;
    }

    /**
     * Ignores the location, unlike Bukkit, which spawns the item entity there.
     */
    public Item dropItemNaturally(Location location, ItemStack item) {
        drops.add(item);
        return new Item() {
        };
    }

    Material getType(int x, int y, int z) {
        // Applies to the Nether too, unlike the game, whose Nether spans heights 0 to 255.
        if (y < -64 || y > 319) {
            return Material.VOID_AIR;
        }
        return types.getOrDefault(List.of(x, y, z), Material.AIR);
    }

    boolean isPersistent(int x, int y, int z) {
        return persistent.contains(List.of(x, y, z));
    }

    void setType(int x, int y, int z, Material type, boolean persistentLeaves) {
        types.put(List.of(x, y, z), type);
        if (persistentLeaves) {
            persistent.add(List.of(x, y, z));
        } else {
            persistent.remove(List.of(x, y, z));
        }
    }
}
