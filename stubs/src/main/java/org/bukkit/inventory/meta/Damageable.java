// Stand-in for the Minecraft server's Bukkit API: the damage a tool has taken.
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {
    int getDamage();

    void setDamage(int damage);
}
