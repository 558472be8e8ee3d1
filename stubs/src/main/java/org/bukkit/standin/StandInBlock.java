// Stand-in for a block of the Minecraft server: equal by world and coordinates; breaking it naturally drops one item
// of its own material and leaves air.
package org.bukkit.standin;

import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Leaves;
import org.bukkit.inventory.ItemStack;

public record StandInBlock(StandInWorld world, int x, int y, int z) implements Block {

    public Material getType() {
        return world.getType(x, y, z);
    }

    public void setType(Material type) {
        world.setType(x, y, z, type, false);
    }

    public BlockData getBlockData() {
        if (!getType().name().endsWith("_LEAVES")) {
            return new BlockData() {
            };
        }
        LeavesData data = new LeavesData();
        data.persistent = world.isPersistent(x, y, z);
        return data;
    }

    /**
     * Keeps the current type and reads only leaf persistence, unlike Bukkit, where the data also
     * sets the material.
     */
    public void setBlockData(BlockData data) {
        world.setType(x, y, z, getType(), data instanceof Leaves leaves && leaves.isPersistent());
    }

    public Block getRelative(BlockFace face) {
        return new StandInBlock(world, x + face.getModX(), y + face.getModY(), z + face.getModZ());
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public int getY() {
        return y;
    }

    public Collection<ItemStack> getDrops() {
        return getType() == Material.AIR ? List.of() : List.of(new ItemStack(getType()));
    }

    public boolean breakNaturally() {
        Collection<ItemStack> drops = getDrops();
        for (ItemStack drop : drops) {
            world.dropItemNaturally(getLocation(), drop);
        }
        setType(Material.AIR);
        return !drops.isEmpty();
    }

    /**
     * The tool is ignored, so enchantments change no drops, unlike Bukkit.
     */
    public boolean breakNaturally(ItemStack tool) {
        return breakNaturally();
    }

    private static class LeavesData implements Leaves {
        private boolean persistent;

        public boolean isPersistent() {
            return persistent;
        }

        public void setPersistent(boolean persistent) {
            this.persistent = persistent;
        }
    }
}
