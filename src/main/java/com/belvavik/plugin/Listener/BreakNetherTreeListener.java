/*
 * Breaks a whole crimson or warped stem at once when a permitted player cuts its bottom log with
 * an axe in the Nether. The break handler checks the conditions, collects the column of same-type
 * logs above the cut block, and passes the list to breakBlocks. breakBlocks breaks the logs,
 * reports the count and damages the axe. When the axe lacks durability, it trims logs off the top
 * and calls itself again in partial mode. The plugin instance supplies the global and per-player
 * switches, config messages and the WorldGuard flag.
 */
package com.belvavik.plugin.Listener;

import com.belvavik.plugin.Dependencies.WorldGuardCheck;
import com.belvavik.plugin.Exceptions.NotEnoughDurabilityException;
import com.belvavik.plugin.Main;

import java.util.ArrayList;
import java.util.Arrays;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

public class BreakNetherTreeListener implements Listener{

	private Main plugin;
	
	
	public BreakNetherTreeListener(Main plugin){
		this.plugin = plugin;
	}
	
	// Axes list
	private ArrayList<Material> axes = new ArrayList<Material>(Arrays.asList(Material.IRON_AXE, Material.GOLDEN_AXE, Material.DIAMOND_AXE, Material.STONE_AXE, Material.WOODEN_AXE, Material.NETHERITE_AXE));
	
	// Nether logs list
	private ArrayList<Material> netherLogs = new ArrayList<Material>(Arrays.asList(Material.CRIMSON_STEM, Material.WARPED_STEM));

    // Blocks nether trees grow on
    private ArrayList<Material> growsOn = new ArrayList<Material>(Arrays.asList(Material.CRIMSON_NYLIUM, Material.WARPED_NYLIUM, Material.NETHERRACK));
    
	/**
	 * Runs only for break events not already cancelled. Every check returns early, and both the
	 * global breakTreeActive flag and the player's own entry in breakTreeActivePerPlayer must be
	 * true before anything is collected.
	 */
	@EventHandler(ignoreCancelled = true)
	private void onTreeBreak(BlockBreakEvent e) throws NotEnoughDurabilityException {
		Player p = e.getPlayer();
		Block b = e.getBlock();
		Material m = b.getType();

    	
		// Check if player has permission
        if(!p.hasPermission("breaktogether.breaktrees.use")) {
        	return;
        }
        
        //toggle feature ON and OFF
    	if(plugin.breakTreeActive && plugin.breakTreeActivePerPlayer.get(p)) {
    		
    		// Check if player is in the nether
    		if(!p.getWorld().getEnvironment().equals(World.Environment.NETHER)) {
    			return;
    		}
    		
    		// Check for an axe and a nether log standing on its ground block with another log above it
    		if(!axes.contains(p.getInventory().getItemInMainHand().getType()) || !netherLogs.contains(m) || !isGroundBlock(b) || !b.getRelative(BlockFace.UP).getType().equals(m)){
    			// Reached when the tool is not an axe, the block is not a stem, the block below is
    			// not nylium or netherrack, or the block above differs; cutting mid-trunk finds a
    			// log below instead of ground, so only the normal single break happens.
    			return;
    		}

            // ArrayList that will contain blocks to be broken
            ArrayList<Block> blocksToBreak = new ArrayList<Block>();
            
            // Add block itself
            blocksToBreak.add(b);
            
            // Add all other vertical blocks
            blocksToBreak.addAll(addAllLogs(b, m));
            
            // The list runs from the cut block upward, which lets breakBlocks drop the topmost
            // logs first when durability runs short; false selects the full-break message.
            breakBlocks(blocksToBreak, p, false);
    	}
    }
	
    /**
     * Climbs straight up from b while the block above is material m and returns those logs bottom
     * to top, without b itself; it stops at the first other block, so logs past a gap or off to
     * the side stay. A five-log stem on nylium yields four blocks here.
     */
    private ArrayList<Block> addAllLogs(Block b, Material m){

    	ArrayList<Block> blocksToBreak = new ArrayList<Block>();
    	
       while(b.getRelative(BlockFace.UP).getType().equals(m)) {
           b = b.getRelative(BlockFace.UP);
           blocksToBreak.add(b);
       }
       return blocksToBreak;
    }
    
    /**
     * True when the block directly beneath b is crimson nylium, warped nylium or netherrack, which
     * marks b as the lowest log of its trunk.
     */
    private boolean isGroundBlock(Block b) {
   	 if(growsOn.contains(b.getRelative(BlockFace.DOWN).getType())) {
            return true;
        } else {
            return false;
        }
	}
    
    /**
     * If remaining durability covers the list, breaks each log outside protected regions, messages
     * the player and damages the axe outside creative mode. Otherwise it throws into its own catch
     * block, which trims the list and retries with hadNotEnoughDurability true so the partial
     * message is sent.
     */
    private void breakBlocks(ArrayList<Block> blocksToBreak, Player p, boolean hadNotEnoughDurability) {
    	
    	// Drops by one for each protected log skipped, so the message and the damage count only
    	// logs really broken.
    	int nOfBlocks = blocksToBreak.size();
    	
    	 try {
	    	// Durability is checked against the full list size; the damage charged further down
	    	// counts only the logs actually broken.
	    	if(hasEnoughDurability(p.getInventory().getItemInMainHand(), blocksToBreak.size())) {
	        for(Block log : blocksToBreak) {
	        	// Protected logs are skipped only when WorldGuard was found at enable;
	        	// breakNaturally breaks each remaining log with its drops.
	        	if(plugin.worldGuardInstalled) {
	    			if(WorldGuardCheck.isRegionProtected(log.getLocation())) {
	    				nOfBlocks--;
	    				continue;
	    		    }
	        		log.breakNaturally();
	        	}else {
	        		log.breakNaturally();
	        	}        	
	        }
	        if(!hadNotEnoughDurability) {
		        // %number% becomes nOfBlocks, e.g. six listed logs with one protected shows 5.
		        p.sendMessage(plugin.config.getString("brokenLogs").replace("%number%", nOfBlocks + ""));
	        }else {
		        p.sendMessage(plugin.config.getString("brokenPartialLogs").replace("%number%", nOfBlocks + ""));
		        System.out.println(blocksToBreak.size());
	        }
	        // Creative players never take damage. With Unbreaking, the damage is the random count
	        // from unbreakingDamage instead of one point per log.
	        if(hasEnchantment(p.getInventory().getItemInMainHand(), Enchantment.DURABILITY)) {
	        	if(p.getGameMode() != GameMode.CREATIVE) {
	        	applyDurability(p.getInventory().getItemInMainHand(), unbreakingDamage(p, nOfBlocks));
	        	}
	        	// Returning here keeps the one-point-per-log damage below from being charged on
	        	// top of the Unbreaking damage.
	        	return;
	        }
	        if(p.getGameMode() != GameMode.CREATIVE) {
	        	applyDurability(p.getInventory().getItemInMainHand(), nOfBlocks);
	        }
	      }else {
	    	  // Caught by this same method; it only sends control to the trimming branch below.
	    	  throw new NotEnoughDurabilityException(plugin.config.getString("notEnoughDurability"));
	      }
    	} catch (NotEnoughDurabilityException e) {
    		Block lastBlock = null;
    		
    		// Drop the topmost logs until the tool can handle the rest
    		while(!hasEnoughDurability(p.getInventory().getItemInMainHand(), blocksToBreak.size())) {
    			// This loop only finds the last element of the list.
    			for(Block block : blocksToBreak) {
    				lastBlock = block;
    			}
            	blocksToBreak.remove(lastBlock);
            }
    		// An axe with no durability left breaks no more logs.
    		if(blocksToBreak.isEmpty()) return;
            
            // The trimmed list already passed the durability check in the loop above, so this call
            // breaks the logs and sends the partial message without throwing again.
            breakBlocks(blocksToBreak, p, true);

    	}
    }
    
    /**
     * Adds amount to the item's damage through its meta and writes the meta back, since Bukkit's
     * getItemMeta returns a copy; meta that is not Damageable leaves the item unchanged, and an
     * amount of zero changes nothing.
     */
    private void applyDurability(ItemStack item, int amount) {
        ItemMeta meta = item.getItemMeta();
        if (meta instanceof Damageable) {
            Damageable damageable = (Damageable) meta;
            damageable.setDamage(damageable.getDamage() + amount);
            item.setItemMeta(damageable);
        }
    }
    
    /**
     * Remaining durability is the material's maximum minus current damage and must be at least the
     * block count; with a maximum of 250 and damage 245, five logs pass and six fail. Meta that is
     * not Damageable always counts as not enough.
     */
    private boolean hasEnoughDurability(ItemStack item, int blocksToBreak) {
        ItemMeta meta = item.getItemMeta();
        if (meta instanceof Damageable) {
            Damageable damageable = (Damageable) meta;
            if((item.getType().getMaxDurability() - damageable.getDamage()) >= blocksToBreak) {
            	return true;
            }else {
            	return false;
            }
        }
        return false;
    }
    
    private boolean hasEnchantment(ItemStack item, Enchantment enchantment) {
    	if(item.containsEnchantment(enchantment)) {
    		return true;
    	}else {
    		return false;
    	}
    }

    // Counts how many of the broken blocks actually cost durability under Unbreaking
    private int unbreakingDamage(Player p, int totalBlocks) {
    	// Enchantment.DURABILITY is Unbreaking. Each log costs a point with chance 1/2 at level 1,
    	// 1/3 at level 2 and 1/4 at level 3, so twelve logs at level 3 cost about 3 points on
    	// average; any other level returns 0.
    	int level = p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.DURABILITY);
    	int counter = 0;
    	
    	if(level == 1) {
    		for(int i = 0; i < totalBlocks; i++) {
    			// The value is 0 or 1; a 1 skips the log, so about half the logs count.
    			int random = (int)(Math.random() * 2);
    			if(random == 1) {
    				continue;
    			}
    			counter++;
    		}
    		return counter;
    	}else if (level == 2) {
    		for(int i = 0; i < totalBlocks; i++) {
    			int random = (int)(Math.random() * 3);
    			if(random == 2) {
    				counter++;
    			}
    		}
    		return counter;
    	}else if (level == 3) {
    		for(int i = 0; i < totalBlocks; i++) {
    			int random = (int)(Math.random() * 4);
    			if(random == 3) {
    				counter++;
    			}
    		}
    		return counter;
    	}
    	
		return counter;
    }
}
