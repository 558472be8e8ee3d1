package com.belvavik.plugin.Listener;

import com.belvavik.plugin.Dependencies.WorldGuardCheck;
import com.belvavik.plugin.Exceptions.NotEnoughDurabilityException;
import com.belvavik.plugin.Main;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.bukkit.GameMode;
import org.bukkit.Material;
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

public class BreakOreListener implements Listener {
	
	private Main plugin;
	private ArrayList<Material> ores = new ArrayList<>(Arrays.asList(Material.COAL_ORE,
            Material.IRON_ORE,
            Material.GOLD_ORE,
            Material.DIAMOND_ORE,
            Material.EMERALD_ORE,
            Material.LAPIS_ORE,
            Material.REDSTONE_ORE,
            Material.NETHER_QUARTZ_ORE,
            Material.ANCIENT_DEBRIS,
            Material.NETHER_GOLD_ORE,
            Material.DEEPSLATE_COAL_ORE,
            Material.COPPER_ORE,
            Material.DEEPSLATE_IRON_ORE,
            Material.DEEPSLATE_COPPER_ORE,
            Material.DEEPSLATE_GOLD_ORE,
            Material.DEEPSLATE_DIAMOND_ORE,
            Material.DEEPSLATE_EMERALD_ORE,
            Material.DEEPSLATE_LAPIS_ORE,
            Material.DEEPSLATE_REDSTONE_ORE));
	private HashMap<Material, ArrayList<Material>> tools = new HashMap<>();
	/**
	 * Diagonals are only the four in the horizontal plane. A block touching only diagonally above
	 * or below is not joined to the vein.
	 */
	private ArrayList<BlockFace> faces = new ArrayList<>(Arrays.asList(BlockFace.NORTH,
			BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST, BlockFace.UP, BlockFace.DOWN, 
			BlockFace.NORTH_EAST, BlockFace.NORTH_WEST, BlockFace.SOUTH_EAST, BlockFace.SOUTH_WEST));
	
	public BreakOreListener (Main plugin) {
		this.plugin = plugin;
		// Netherite and diamond share the full ores list instance rather than a copy.
		tools.put(Material.NETHERITE_PICKAXE, ores);
		tools.put(Material.DIAMOND_PICKAXE, ores);
		tools.put(Material.IRON_PICKAXE, new ArrayList<>(Arrays.asList(Material.COAL_ORE,
	            Material.IRON_ORE,
	            Material.GOLD_ORE,
	            Material.DIAMOND_ORE,
	            Material.EMERALD_ORE,
	            Material.LAPIS_ORE,
	            Material.REDSTONE_ORE,
	            Material.NETHER_QUARTZ_ORE,
	            Material.NETHER_GOLD_ORE,
	            Material.DEEPSLATE_COAL_ORE,
	            Material.DEEPSLATE_IRON_ORE,
	            Material.DEEPSLATE_GOLD_ORE,
	            Material.DEEPSLATE_DIAMOND_ORE,
	            Material.DEEPSLATE_EMERALD_ORE,
	            Material.DEEPSLATE_LAPIS_ORE,
	            Material.DEEPSLATE_REDSTONE_ORE,
	            Material.DEEPSLATE_COPPER_ORE,
	            Material.COPPER_ORE)));
		tools.put(Material.WOODEN_PICKAXE, new ArrayList<>(Arrays.asList(Material.COAL_ORE,
				Material.DEEPSLATE_COAL_ORE,
				Material.NETHER_QUARTZ_ORE)));
		tools.put(Material.STONE_PICKAXE, new ArrayList<>(Arrays.asList(Material.IRON_ORE,
				Material.COAL_ORE,
				Material.DEEPSLATE_COAL_ORE,
				Material.DEEPSLATE_IRON_ORE,
				Material.NETHER_QUARTZ_ORE,
				Material.DEEPSLATE_COPPER_ORE,
				Material.COPPER_ORE)));
		tools.put(Material.GOLDEN_PICKAXE, new ArrayList<>(Arrays.asList(Material.IRON_ORE,
	            Material.COAL_ORE,
	            Material.NETHER_QUARTZ_ORE)));
	}
	
	@EventHandler(ignoreCancelled = true)
	private void onOreBreak(BlockBreakEvent e) throws NotEnoughDurabilityException {
		
		Player p = e.getPlayer();
		Block b = e.getBlock();
		Material m = b.getType();
		
		//controlla se il giocatore ha il permesso di usare il plugin
		if(!p.hasPermission("breaktogether.breakores.use")) {
			return;
		}
		
		//controlla se tutti i prerequisiti sono presenti
		if(plugin.breakOreActive && plugin.breakOreActivePerPlayer.get(p) && ores.contains(m) && playerHasRightTool(m, p)) {
			
			LinkedHashSet<Block> closeByOres = new LinkedHashSet<>();
			
			//aggiunge il primo blocco al set
			closeByOres.add(b);
			
			//trova tutti i blocchi adiacenti uguali al primo e li aggiunge al set
			closeByOres.addAll(adiacentOres(b, new LinkedHashSet<Block>()));
			
			//ciclo che si ripete finche il numero di blocchi non aumenta piu
			while(closeByOres.size() != adiacentOres(b, closeByOres).size()) {
				closeByOres.addAll(adiacentOres(b, closeByOres));
			}
			
			//se esiste almeno un blocco aggiuntivo
			if(closeByOres.size() >= 2) {
				
				//controlla se lo strumento ha durabilita sufficiente per almeno un blocco
				if(hasEnoughDurability(p.getInventory().getItemInMainHand(), 1)) {
					
					//distrugge tutti i blocchi salvati in closeByOres
					breakOres(p, closeByOres);
				}
			}
			return;
		}
	}
	
	public void breakOres(Player p, LinkedHashSet<Block> closeByOres) throws NotEnoughDurabilityException {
		//tipo del minerale salvato prima che i blocchi vengano rotti
		Material brokenBlockType = closeByOres.iterator().next().getType();
		int oresWithFortune = 0;
		try {
			//stabilisce la quantita di minerali da rompere di default
			int blocksToBreak =  closeByOres.size();
			
			//se lo strumento non ha abbastanza durabilita'
			if(!hasEnoughDurability(p.getInventory().getItemInMainHand(), closeByOres.size())) {
				throw new NotEnoughDurabilityException(plugin.config.getString("notEnoughDurability"));
			}
			
			//controlla se lo strumento in mano ha silktouch
			if(!hasEnchantment(p.getInventory().getItemInMainHand(), Enchantment.SILK_TOUCH)) {
				
				//se lo strumento non ha silktouch ma ha fortuna
				if(hasEnchantment(p.getInventory().getItemInMainHand(), Enchantment.LOOT_BONUS_BLOCKS)) {
					// Must run before the break loop. dropFortuneItems reads the drops of the first
					// block, which becomes air once broken.
					oresWithFortune = dropFortuneItems(p, closeByOres);
				}
				for(Block ore : closeByOres) {
					if(plugin.worldGuardInstalled) {
						if(!WorldGuardCheck.isRegionProtected(ore.getLocation())) {
							ore.breakNaturally();
						}
						else {
							// Protected blocks are left in place and dropped from the message
							// count and from the durability charged below.
							blocksToBreak--;
						}
					}
					else {
						ore.breakNaturally();
					}
				}
			}
			//strumento con silktouch
			else {
				for(Block ore : closeByOres) {
					if(plugin.worldGuardInstalled) {
						if(!WorldGuardCheck.isRegionProtected(ore.getLocation())) {
							// Silk touch drops the block as an item and replaces it with air, so
							// breakNaturally's normal drops never happen.
							p.getWorld().dropItemNaturally(ore.getLocation(), new ItemStack(ore.getType()));
							ore.setType(Material.AIR);
						}
						else {
							blocksToBreak--;
						}
					}
					else {
						p.getWorld().dropItemNaturally(ore.getLocation(), new ItemStack(ore.getType()));
						ore.setType(Material.AIR);
					}
				}
			}
			
			//controlla se lo strumento ha unbreaking
			if(!hasEnchantment(p.getInventory().getItemInMainHand(), Enchantment.DURABILITY)) {
				//se il giocatore non e' in modalita' creativa
				if(!(p.getGameMode() == GameMode.CREATIVE)) {
					//imposta la durabilita' dello strumento
					applyDurability(p.getInventory().getItemInMainHand(), blocksToBreak);
				}
			}
			else {
				//se il giocatore non e' in modalita' creativa
				if(!(p.getGameMode() == GameMode.CREATIVE)) {
					//imposta la durabilita' dello strumento
					applyDurability(p.getInventory().getItemInMainHand(), unbreakingDamage(p, blocksToBreak));
				}
			}
			// With both fortune and silk touch enchantments, neither message is sent.
			if(blocksToBreak > 0) {
				if(!hasEnchantment(p.getInventory().getItemInMainHand(), Enchantment.LOOT_BONUS_BLOCKS)) {
					p.sendMessage(plugin.config.getString("brokenOres").replace("%number%", blocksToBreak + "").replace("%ore%", brokenBlockType.toString().toLowerCase().replace("_", " ")));
				}
			}
			if(hasEnchantment(p.getInventory().getItemInMainHand(), Enchantment.LOOT_BONUS_BLOCKS) && !hasEnchantment(p.getInventory().getItemInMainHand(), Enchantment.SILK_TOUCH)) {
				p.sendMessage(plugin.config.getString("brokenOresWithFortune").replace("%number%", blocksToBreak + "").replace("%ore%", brokenBlockType.toString().toLowerCase().replace("_", " ")).replace("%fortuneOres%", oresWithFortune + ""));
			}
			
			
		}
		//distrugge solo alcuni minerali poiche' il giocatore non ha durabilita' sufficiente per rompere il numero di blocchi
		catch(NotEnoughDurabilityException ex) {
			// LinkedHashSet keeps insertion order, so each pass drops the most recently found
			// block, farthest from the start. For example, with 5 durability left and 8 blocks, 3
			// are removed, count is 3 and the recursive call breaks 5.
			int count = 0;
			Block lastBlock;
			while(!hasEnoughDurability(p.getInventory().getItemInMainHand(), closeByOres.size())) {
				count++;
				Iterator<Block> iterator = closeByOres.iterator();
				lastBlock = null;
			    while (iterator.hasNext())
			    {
			        lastBlock =  iterator.next();
			    }
			    closeByOres.remove(lastBlock);
			}
			p.sendMessage(plugin.config.getString("brokePartialOres").replace("%number%", count + "").replace("%ore%", brokenBlockType.toString().toLowerCase().replace("_", " ")));
			// This call cannot throw again, because the trimmed set now fits the remaining
			// durability.
			breakOres(p, closeByOres);
		}
	}
	
	//torna true se il giocatore ha abbastanza durabilita' per rompere tutti i minerali
	private boolean hasEnoughDurability(ItemStack item, int blocksToBreak) {
		ItemMeta meta = item.getItemMeta();
		if (meta instanceof Damageable) {
		    Damageable damageable = (Damageable) meta;
		    // Remaining uses equal max durability minus damage. For example, max 250 with damage
		    // 240 leaves 10, enough for up to 10 blocks.
		    if(item.getType().getMaxDurability() - damageable.getDamage() >= blocksToBreak) {
		    	return true;
		    }
		    else {
		    	return false;
		    }
		}
		// Items without damageable meta count as lacking durability, so onOreBreak never breaks a
		// vein with them.
		return false;
	}
	
	//imposta la durabilita' dello strumento
	private void applyDurability(ItemStack item, int amount) {
		ItemMeta meta = item.getItemMeta();
		if (meta instanceof Damageable) {
		    Damageable damageable = (Damageable) meta;
		    // There is no upper bound on damage here. Callers check hasEnoughDurability first.
		    damageable.setDamage(damageable.getDamage() + amount);
		    item.setItemMeta(damageable);
		}
	}
	
	//torna true se il giocatore ha in mano lo strumento corretto
	private boolean playerHasRightTool(Material materialToBreak, Player p) {
		ItemStack itemInHand = p.getInventory().getItemInMainHand();
		// A held item with no entry in tools can break nothing here.
		if(tools.containsKey(itemInHand.getType())) {
			return tools.get(itemInHand.getType()).contains(materialToBreak);
		}
		return false;
	}
	
	//torna un set con tutti i blocchi uguali adiacenti
	private LinkedHashSet<Block> adiacentOres(Block b, LinkedHashSet<Block> foundOres) {
		
		//se foundOres ha gia' dei blocchi
		if(!foundOres.isEmpty()) {
			HashSet<Block> tempSet = new HashSet<>();
			HashSet<Block> toAdd = new HashSet<>();
			tempSet.addAll(foundOres);
			// Iterates a snapshot because foundOres gains blocks inside this loop. Iterating
			// foundOres directly would throw ConcurrentModificationException.
			for(Block ore : tempSet) {
				for(BlockFace face : faces) {
					Block block = ore.getRelative(face);
					// Matches the exact material of the first block, so a deepslate variant never
					// joins a plain ore vein.
					if(block.getType() == b.getType()) {
						toAdd.add(block);
					}
				}
				foundOres.addAll(toAdd);
			}
			return foundOres;
		}
		
		//se foundOres e' vuoto
		else {
			//controlla tutti i blocchi adiacenti 
			for(BlockFace face : faces) {
				// This first pass leaves b itself out; onOreBreak adds it separately.
				Block block = b.getRelative(face);
				if(block.getType() == b.getType()) {
					foundOres.add(block);
				}
			}
			return foundOres;
		}
	}
	
	//controlla se lo strumento ha l'incantesimo indicato
	private boolean hasEnchantment(ItemStack item, Enchantment enchantment) {
		if(item.containsEnchantment(enchantment)) {
			return true;
		}
		return false;
	}
	
	//controlla il livello di fortuna, in caso lo strumento abbia fortuna
	private int dropFortuneItems(Player p, LinkedHashSet<Block> closeByOres) {
		int random, level, oresWithFortune = 0;
		Block b = closeByOres.iterator().next();
		// Every extra item is the first drop type of the first block, applied to the whole vein.
		Material m = b.getDrops().iterator().next().getType();
		// Protected ores stay in place, so they give no extra items.
		closeByOres = new LinkedHashSet<>(closeByOres);
		if(plugin.worldGuardInstalled) closeByOres.removeIf(ore -> WorldGuardCheck.isRegionProtected(ore.getLocation()));
		level = p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.LOOT_BONUS_BLOCKS);
		if(level == 1) {
			for(Block ore : closeByOres) {
				// The cast yields 0, 1 or 2 with equal odds, so level 1 gives one extra item with
				// a chance of 1/3 per block.
				random = (int) (Math.random() * 3);
				if(random == 1) {
					p.getWorld().dropItemNaturally(ore.getLocation(), new ItemStack(m));
					oresWithFortune++;
				}
			}
		}
		
		else if(level == 2) {
			for(Block ore : closeByOres) {
				random = (int) (Math.random() * 3);
				if(random == 1) {
					p.getWorld().dropItemNaturally(ore.getLocation(), new ItemStack(m));
					p.getWorld().dropItemNaturally(ore.getLocation(), new ItemStack(m));
					oresWithFortune = oresWithFortune + 2;
				}
				else if(random == 2) {
					p.getWorld().dropItemNaturally(ore.getLocation(), new ItemStack(m));
					p.getWorld().dropItemNaturally(ore.getLocation(), new ItemStack(m));
					p.getWorld().dropItemNaturally(ore.getLocation(), new ItemStack(m));
					oresWithFortune = oresWithFortune + 3;
				}
			}
		}
		
		else if(level == 3) {
			for(Block ore : closeByOres) {
				// Level 3 gives 2, 3 or 4 extra items, each with a chance of 1/4. Levels above 3
				// return 0.
				random = (int) (Math.random() * 4);
				if(random == 1) {
					p.getWorld().dropItemNaturally(ore.getLocation(), new ItemStack(m));
					p.getWorld().dropItemNaturally(ore.getLocation(), new ItemStack(m));
					oresWithFortune = oresWithFortune + 2;
				}
				else if(random == 2) {
					p.getWorld().dropItemNaturally(ore.getLocation(), new ItemStack(m));
					p.getWorld().dropItemNaturally(ore.getLocation(), new ItemStack(m));
					p.getWorld().dropItemNaturally(ore.getLocation(), new ItemStack(m));
					oresWithFortune = oresWithFortune + 3;
				}
				else if(random == 3) {
					p.getWorld().dropItemNaturally(ore.getLocation(), new ItemStack(m));
					p.getWorld().dropItemNaturally(ore.getLocation(), new ItemStack(m));
					p.getWorld().dropItemNaturally(ore.getLocation(), new ItemStack(m));
					p.getWorld().dropItemNaturally(ore.getLocation(), new ItemStack(m));
					oresWithFortune = oresWithFortune + 4;
				}
			}
		}
		return oresWithFortune;
	}
	
	//calcola i danni da applicare allo strumento in base al livello di unbreaking
	private int unbreakingDamage(Player p, int totalBlocks) {
		int level = p.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.DURABILITY);
		int random;
		int counter = 0;
		if(level == 1) {
			for(int i=0;i<totalBlocks;i++) {
				random = (int) (Math.random() * 2);
				if(random != 1) {
					counter++;
				}
			}
		}
		else if(level == 2) {
			for(int i=0;i<totalBlocks;i++) {
				random = (int) (Math.random() * 3);
				if(random == 2) {
					counter++;
				}
			}
		}
		else if(level == 3) {
			for(int i=0;i<totalBlocks;i++) {
				random = (int) (Math.random() * 4);
				if(random == 3) {
					counter++;
				}
			}
		}
		return counter;
	}
}
