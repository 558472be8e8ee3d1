package com.belvavik.plugin.Listener;

import com.belvavik.plugin.Dependencies.WorldGuardCheck;
import com.belvavik.plugin.Main;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Leaves;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;

/**
 * When a permitted player fells the lowest log of a natural tree with an axe, the connected logs
 * of that type are broken too. blocksToBreak and skippedProtectedBlocks hold state for one event only.
 */
public class BreakTreeListener implements Listener {
    
    // Plugin instance
    private static Main plugin;
    
    // List in which we have all the faces of direction
    private ArrayList<BlockFace> faces = new ArrayList<>(Arrays.asList(BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST, BlockFace.NORTH_EAST, BlockFace.NORTH_WEST, BlockFace.SOUTH_EAST, BlockFace.SOUTH_WEST));
    
    // List of materials we use to check if we are in a tree
    private ArrayList<Material> airAndLeaves = new ArrayList<>(Arrays.asList(Material.AIR, Material.ACACIA_LEAVES, Material.BIRCH_LEAVES, Material.JUNGLE_LEAVES, Material.OAK_LEAVES, Material.DARK_OAK_LEAVES, Material.MANGROVE_LEAVES, Material.SPRUCE_LEAVES));
    
    // List of materials of leaves
    private ArrayList<Material> leaves = new ArrayList<>(Arrays.asList(Material.ACACIA_LEAVES, Material.BIRCH_LEAVES, Material.JUNGLE_LEAVES, Material.OAK_LEAVES, Material.DARK_OAK_LEAVES, Material.MANGROVE_LEAVES, Material.SPRUCE_LEAVES));

    // List of materials of logs
    private ArrayList<Material> woods = new ArrayList<>(Arrays.asList(Material.OAK_LOG, Material.BIRCH_LOG, Material.JUNGLE_LOG, Material.ACACIA_LOG, Material.DARK_OAK_LOG, Material.MANGROVE_LOG, Material.SPRUCE_LOG, Material.MANGROVE_ROOTS));
    
    // List of materials of axes
    private ArrayList<Material> axes = new ArrayList<>(Arrays.asList(Material.IRON_AXE, Material.GOLDEN_AXE, Material.DIAMOND_AXE, Material.STONE_AXE, Material.WOODEN_AXE, Material.NETHERITE_AXE));

    // List of materials a tree can grow on
    private ArrayList<Material> grows = new ArrayList<>(Arrays.asList(Material.DIRT, Material.FARMLAND, Material.PODZOL, Material.MYCELIUM, Material.COARSE_DIRT, Material.ROOTED_DIRT, Material.MOSS_BLOCK, Material.MUD, Material.GRASS_BLOCK));
    
    // List of the blocks to break
    private ArrayList<Block> blocksToBreak = new ArrayList<>();
    
    // Only used for WorldGuard. Counts the blocks skipped because they are in a protected region
    private int skippedProtectedBlocks = 0;
    
    // Constructor with dependency injection
    public BreakTreeListener(Main plugin) {
        // The field is static, so all instances share the Main passed to the most recently built
        // listener.
        this.plugin = plugin;
    }
    
    @EventHandler(ignoreCancelled = true)
    public void onWoodBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();                                                          // Player that broke a block
        Block block = event.getBlock();                                                             // Block broken by the player
        ItemStack itemInUse = player.getInventory().getItemInMainHand();                            // Item the player is using
        Damageable dMeta = (Damageable) itemInUse.getItemMeta();                                    // Meta of the item, used to apply the damage
        int maxDurability = itemInUse.getType().getMaxDurability();                                 // The max durability of the item
        Material materialOfCurrentBlock = block.getType();                                          // The material of the current block broken
        Location locationOfCurrentBlock = block.getLocation();                                      // The location of the current block broken
        GameMode playerGameMode = player.getGameMode();                                             // The game mode of the player, creative ignores durability

        // Checks if the player can use this ability
        if(!player.hasPermission("breaktogether.breaktrees.use")) return;

        // Check if the player has the right tool and the block that he is breaking is a tree
        // If both conditions are true the plugin executes the below code
        if(plugin.breakTreeActive && plugin.breakTreeActivePerPlayer.get(player) && playerHasRightTool(itemInUse) && isTree(materialOfCurrentBlock, locationOfCurrentBlock, block)) {
            // The broken block goes in first, so it counts toward the cost and is the first block
            // a partial break takes.
            blocksToBreak.add(block);
            saveBlocksToBreak(block, materialOfCurrentBlock);
            // The branch walk can reach a log more than once; each log is broken and charged once.
            blocksToBreak = new ArrayList<>(new LinkedHashSet<>(blocksToBreak));
            // Creative mode breaks everything without damaging the axe or sending a message.
            if(playerGameMode == GameMode.CREATIVE) breakWholeTree(itemInUse);
                else if(dMeta != null && hasEnoughDurability(dMeta, maxDurability)) {
                    if(itemInUse.containsEnchantment(Enchantment.DURABILITY)) {
                        // Only this many blocks cost durability, so a tree of 20 logs with
                        // Unbreaking III costs about 5.
                        int enchantedDur = enchantedDurability(Enchantment.DURABILITY, itemInUse);
                        if(canBreakWholeTree(dMeta, maxDurability, enchantedDur)) {
                            applyDurability(dMeta, itemInUse, enchantedDur);
                            breakWholeTree(itemInUse);
                            // Blocks skipped in protected regions stay standing and are left out
                            // of the reported count.
                            player.sendMessage(plugin.config.getString("brokenLogs").replace("%number%", (blocksToBreak.size() - skippedProtectedBlocks) + ""));
                        } else {
                            // The axe covers only its remaining durability, one log a point. That
                            // never exceeds enchantedDur nor the list size, so the partial break
                            // stays in range.
                            enchantedDur = maxDurability - dMeta.getDamage();
                            applyDurability(dMeta, itemInUse, enchantedDur);
                            breakPartialTree(enchantedDur, itemInUse);
                            player.sendMessage(plugin.config.getString("brokenPartialLogs").replace("%number%", (enchantedDur - skippedProtectedBlocks) + ""));
                        }
                    }
                    else {
                        if(!canBreakWholeTree(dMeta, maxDurability, blocksToBreak.size())) {
                            // Remaining durability, at most the list size here. With max 250 and
                            // damage 240, 10 is left, so a 15-log tree loses its first 10 blocks
                            // and the axe reaches 250 damage.
                            int partialDurability = maxDurability - dMeta.getDamage();
                            applyDurability(dMeta, itemInUse, partialDurability);
                            breakPartialTree(partialDurability, itemInUse);
                            player.sendMessage(plugin.config.getString("brokenPartialLogs").replace("%number%", (partialDurability - skippedProtectedBlocks) + ""));
                        } else {
                            applyDurability(dMeta, itemInUse, blocksToBreak.size());
                            breakWholeTree(itemInUse);
                            player.sendMessage(plugin.config.getString("brokenLogs").replace("%number%", (blocksToBreak.size() - skippedProtectedBlocks) + ""));
                        }
                    }
                } else {
                player.sendMessage(plugin.config.getString("notEnoughDurability"));
            }
        }
        // Reset on every event, including ones that never reach the tree logic, so the next break
        // starts empty.
        blocksToBreak.clear();
        skippedProtectedBlocks = 0;
    }
    
    // Checks if the item has any durability left
    public boolean hasEnoughDurability(Damageable dMeta,  int maxDurability) {
        // At least one point of durability must be left.
        if ((maxDurability - dMeta.getDamage()) > 0) return true;
        return false;
    }
    
    // Checks if the given durability on the item is enough to break the tree
    public boolean canBreakWholeTree(Damageable dMeta, int maxDurability, int durabilityNeeded) {
        // The check is strictly greater, so 10 points left for 10 blocks takes the partial path.
        if ((maxDurability - dMeta.getDamage()) > durabilityNeeded) return true;
        return false;
    }
    
    // Applies durability to the item
    public void applyDurability(Damageable dMeta, ItemStack itemInUse, int amount) {
        dMeta.setDamage(dMeta.getDamage() + amount);
        // The new damage only takes effect once the meta is set back on the stack.
        itemInUse.setItemMeta(dMeta);
    }
    
    // Returns the durability needed considering the Durability enchantment
    public int enchantedDurability(Enchantment enchantment, ItemStack itemInUse) {
        // Each listed block costs a point with chance 1/(level+1): 1/2, 1/3 and 1/4 for levels 1
        // to 3. Any other level costs nothing.
        int count = 0;

        // Durability 1
        if(itemInUse.getEnchantmentLevel(enchantment) == 1) {
            for(Block b : blocksToBreak) {
                int random = (int) (Math.random() * 2);
                if(random == 1) count++;
            }
            return count;
        } 
        // Durability 2
        else if(itemInUse.getEnchantmentLevel(enchantment) == 2) {
            for(Block b : blocksToBreak) {
                int random = (int) (Math.random() * 3);
                if(random == 2) count++;
            }
            return count;
        } 
        // Durability 3
        else if (itemInUse.getEnchantmentLevel(enchantment) == 3) {
            for(Block b : blocksToBreak) {
                int random = (int) (Math.random() * 4);
                if(random == 3) count++;
            }
            return count;
        }
        return 0;
    }
    
    // If the mechanism is active we call this to break all the tree
    public void breakWholeTree(ItemStack itemInUse) {
        // Protected blocks are counted so the message can subtract them.
        for(Block block : blocksToBreak) {
            if(plugin.worldGuardInstalled) {
                if(!WorldGuardCheck.isRegionProtected(block.getLocation())) 
                    block.breakNaturally(itemInUse);
                else
                    skippedProtectedBlocks++;
            } else 
                block.breakNaturally(itemInUse);
        }
    }
    
    // If the mechanism is active and the player hasn't the required durability
    // We execute this method to break a part of the tree
    public void breakPartialTree(int durability, ItemStack itemInUse) {
        // Takes blocks in list order, starting with the broken one and the lowest trunk levels.
        // durability must not exceed the list size.
        for(int i = 0; i < durability; i++) {
            if(plugin.worldGuardInstalled) {
                if(!WorldGuardCheck.isRegionProtected(blocksToBreak.get(i).getLocation())) 
                    blocksToBreak.get(i).breakNaturally(itemInUse);
                else
                    skippedProtectedBlocks++;
            } else 
                blocksToBreak.get(i).breakNaturally(itemInUse);
        }
    }

    // Method for saving the blocks to break in the ArrayList
    public void saveBlocksToBreak(Block b, Material material) {
        Block b2 = b;
        // Climbs the trunk one block at a time, adding same-type logs among the eight horizontal
        // neighbours at each level before moving up. b2 remembers the last such neighbour.
        while(b.getRelative(BlockFace.UP).getType() == material) {
            for(BlockFace f : faces) {
                if(b.getRelative(f).getType() == material) {
                    b2 = b.getRelative(f);
                    blocksToBreak.add(b2);
                }
            }
            b = b.getRelative(BlockFace.UP);
            blocksToBreak.add(b);
        }
        // If the block above that last neighbour touches a same-type log, follow it as a branch.
        if(hasAdiacents(b2.getRelative(BlockFace.UP), material) != null) saveDiagonalBlocksToBreak(b2.getRelative(BlockFace.UP), material);
        // Air or leaves above the trunk top mean the trunk ended, so look one level higher for
        // branch logs.
        if(isAirOrLeaves(b.getRelative(BlockFace.UP))) saveDiagonalBlocksToBreak(b.getRelative(BlockFace.UP), material);
    }
    
    // Method for saving the blocks present in the diagonal direction
    public void saveDiagonalBlocksToBreak(Block b, Material material) {
        for(BlockFace face : faces) {
            // b moves to each match, so the remaining faces are checked around the new block, not
            // the starting one.
            if(b.getRelative(face).getType() == material) {
                b = b.getRelative(face);
                blocksToBreak.add(b);
            }
        }
        // Continues the climb from the last log found, or from the starting block if none matched.
        saveBlocksToBreak(b, material);
    }
    
    // Checks if the given block is air or a leaf, if it is then return true because there is a tree branch
    public boolean isAirOrLeaves(Block b) {
        // Matches AIR as well as the leaf types.
        return airAndLeaves.contains(b.getType());
    }
    
    // Returns the first block in adiacents direction of the current block that has the provided material
    public Block hasAdiacents(Block b1, Material material) {
        // Faces are tried in list order, so the first match among N, E, S, W and then the
        // diagonals wins.
        for (BlockFace f1 : faces) {
            if(b1.getRelative(f1).getType() == material) {
                return b1.getRelative(f1);
            }
        }
        return null;
    }
    
    // Returns true if the player uses an axe
    public boolean playerHasRightTool(ItemStack itemInUse) {
        return axes.contains(itemInUse.getType());
    }

    // Returns true if the block is a tree
    public boolean isTree(Material materialOfCurrentBlock, Location locationOfCurrentBlock, Block block) {
        if(woods.contains(materialOfCurrentBlock)) {
            if(isAtTheBaseOfTree(locationOfCurrentBlock, materialOfCurrentBlock)) {
                while(!leaves.contains(block.getType()) && block.getY() < locationOfCurrentBlock.getY() + 33) block = block.getRelative(BlockFace.UP);
                // The climb stops at the first leaves block or 33 blocks above the base. Only
                // non-persistent leaves, which the game grows itself, mark a natural tree.
                if(block.getBlockData() instanceof Leaves) return !(((Leaves) block.getBlockData()).isPersistent());
            }
        }
        return false;
    }

    // Returns true if is the base of a tree
    public boolean isAtTheBaseOfTree(Location locationOfCurrentBlock, Material materialOfCurrentBlock) {
        // Needs soil below and the same log above, so only the lowest log of a trunk at least two
        // tall qualifies.
        return grows.contains(locationOfCurrentBlock.getBlock().getRelative(BlockFace.DOWN).getType()) && locationOfCurrentBlock.getBlock().getRelative(BlockFace.UP).getType() == materialOfCurrentBlock;
    }
}
