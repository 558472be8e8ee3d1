// Stand-in for the Minecraft server's Bukkit API: getItemMeta hands out a copy that only setItemMeta writes back.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Has no amount in this stub, unlike Bukkit's ItemStack.
 */
public class ItemStack {
    private final Material type;
    private final Map<Enchantment, Integer> enchantments = new HashMap<>();
    private int damage;

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        enchantments.put(enchantment, level);
    }

    public boolean containsEnchantment(Enchantment enchantment) {
        return enchantments.containsKey(enchantment);
    }

    public int getEnchantmentLevel(Enchantment enchantment) {
        return enchantments.getOrDefault(enchantment, 0);
    }

    public ItemMeta getItemMeta() {
        if (type == Material.AIR) {
            return null;
        }
        Meta meta = new Meta();
        meta.damage = damage;
        return meta;
    }

    /**
     * A null meta throws here, unlike Bukkit, where it clears the meta; only the damage is written
     * back.
     */
    public boolean setItemMeta(ItemMeta meta) {
        damage = ((Damageable) meta).getDamage();
        return true;
    }

    private static class Meta implements Damageable {
        private int damage;

        public int getDamage() {
            return damage;
        }

        public void setDamage(int damage) {
            this.damage = damage;
        }
    }
}
