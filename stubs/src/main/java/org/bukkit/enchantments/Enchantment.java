// Stand-in for the Minecraft server's Bukkit API: the enchantments under their 1.20 names.
package org.bukkit.enchantments;

public class Enchantment {
    public static final Enchantment SILK_TOUCH = new Enchantment();
    public static final Enchantment LOOT_BONUS_BLOCKS = new Enchantment();
    public static final Enchantment DURABILITY = new Enchantment();
}
