package com.belvavik.plugin;

import java.io.File;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.standin.StandInPlayer;
import org.bukkit.standin.StandInServer;
import org.bukkit.standin.StandInWorld;
import org.junit.jupiter.api.io.TempDir;

/** Runs the plug-in on the stand-in server, loaded from plugin.yml as the server loads it. */
abstract class ServerTest {
    static final String NO_PERMISSION = "§cYou don't have permission to do that!";

    /**
     * JUnit gives each test its own empty folder, so no config carries over between tests.
     */
    @TempDir
    File plugins;
    StandInServer server;

    /** Starts a server in the plug-ins folder, the given listeners and the WorldGuard plug-in first when asked, then this plug-in. */
    Main start(boolean worldGuard, Listener... first) {
        // Each call replaces the previous server and does not disable it.
        server = StandInServer.start(plugins);
        for (Listener listener : first) {
            server.registerEvents(listener, null);
        }
        if (worldGuard) {
            // WorldGuard is enabled before this plug-in; MainTest expects Main to detect it only
            // in that order.
            server.enablePlugin(server.loadPlugin("com/sk89q/worldguard/bukkit/plugin.yml"));
        }
        Main main = (Main) server.loadPlugin("plugin.yml");
        server.enablePlugin(main);
        return main;
    }

    StandInPlayer join(StandInWorld world) {
        StandInPlayer player = new StandInPlayer(world);
        server.join(player);
        return player;
    }

    /**
     * Replaces the main-hand item with a new one carrying the given damage. Each enchantment is
     * added at level 3 through addUnsafeEnchantment, which skips Bukkit's level and item checks.
     */
    static void hold(StandInPlayer player, Material type, int damage, Enchantment... enchantments) {
        ItemStack item = new ItemStack(type);
        Damageable meta = (Damageable) item.getItemMeta();
        meta.setDamage(damage);
        item.setItemMeta(meta);
        for (Enchantment enchantment : enchantments) {
            item.addUnsafeEnchantment(enchantment, 3);
        }
        player.setItemInMainHand(item);
    }

    static String last(StandInPlayer player) {
        // This throws IndexOutOfBoundsException if the player has received no messages.
        return player.messages.get(player.messages.size() - 1);
    }

    static int damage(StandInPlayer player) {
        return ((Damageable) player.getInventory().getItemInMainHand().getItemMeta()).getDamage();
    }

    /**
     * Both ends are included and z is always 0: from 64 to 68 gives five blocks.
     */
    static void column(StandInWorld world, Material type, int x, int fromY, int toY) {
        for (int y = fromY; y <= toY; y++) {
            world.getBlockAt(x, y, 0).setType(type);
        }
    }

    /** How many blocks of a type stand within 12 blocks of x 0, y 40, z 0. */
    static int standing(StandInWorld world, Material type) {
        // Scans x and z from -12 to 12 and y from -40 to 80, 25 × 121 × 25 = 75,625 blocks. That
        // box covers every build in the tests, such as the vein at height 20, the tree at x -8 and
        // the stem up to 46.
        int count = 0;
        for (int x = -12; x <= 12; x++) {
            for (int y = -40; y <= 80; y++) {
                for (int z = -12; z <= 12; z++) {
                    count += world.getBlockAt(x, y, z).getType() == type ? 1 : 0;
                }
            }
        }
        return count;
    }
}
