// Does the host's part for a look at the plug-in: starts the stand-in server (stubs/), loads and enables the
// plug-in from its plugin.yml, and lets one player mine an ore vein, fell a tree and a Nether stem and type /bt help.
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.plugin.Plugin;
import org.bukkit.standin.StandInPlayer;
import org.bukkit.standin.StandInServer;
import org.bukkit.standin.StandInWorld;

/**
 * Steve mines a vein and fells an oak in the overworld, and Alex fells a crimson stem in the
 * Nether; each world keeps its own blocks and drops.
 */
public class Example {
    public static void main(String[] args) {
        // MainTest finds the plug-in's config.yml in a BreakTogether folder inside the folder
        // given here.
        StandInServer server = StandInServer.start(new java.io.File("target/example-server/plugins"));
        Plugin plugin = server.loadPlugin("plugin.yml");
        server.enablePlugin(plugin);

        StandInPlayer steve = new StandInPlayer(server.world);
        server.join(steve);
        // Four iron ores in a row along x at height 10, from x 0 to 3.
        for (int x = 0; x < 4; x++) {
            server.world.getBlockAt(x, 10, 0).setType(Material.IRON_ORE);
        }
        // A fifth ore touches the row only across a horizontal diagonal, from 3 10 0 to 4 10 1.
        server.world.getBlockAt(4, 10, 1).setType(Material.IRON_ORE);
        breakWith(steve, Material.IRON_PICKAXE, server.world, 0, 10, 0);

        // A five-log oak trunk from y 64 to 68 stands on grass under leaves at 69, like the
        // natural trees BreakTest builds.
        server.world.getBlockAt(20, 63, 0).setType(Material.GRASS_BLOCK);
        for (int y = 64; y < 69; y++) {
            server.world.getBlockAt(20, y, 0).setType(Material.OAK_LOG);
        }
        server.world.getBlockAt(20, 69, 0).setType(Material.OAK_LEAVES);
        breakWith(steve, Material.IRON_AXE, server.world, 20, 64, 0);

        // Alex stands in the Nether, where BreakTest expects a crimson stem to fall whole; in the
        // overworld only the struck stem would go.
        StandInPlayer alex = new StandInPlayer(server.nether);
        server.join(alex);
        server.nether.getBlockAt(0, 40, 0).setType(Material.CRIMSON_NYLIUM);
        for (int y = 41; y < 47; y++) {
            server.nether.getBlockAt(0, y, 0).setType(Material.CRIMSON_STEM);
        }
        breakWith(alex, Material.DIAMOND_AXE, server.nether, 0, 41, 0);

        // Steve is not an operator; MainTest shows help needs no permission.
        steve.performCommand("bt help");
        System.out.println("Sent to steve:");
        // Removes each section sign and the character after it, which are the chat colour codes,
        // before printing.
        steve.messages.forEach(message -> System.out.println("  " + message.replaceAll("§.", "")));
        System.out.println("Sent to alex:");
        alex.messages.forEach(message -> System.out.println("  " + message.replaceAll("§.", "")));
        server.disablePlugin(plugin);
    }

    /**
     * Gives the player a new, undamaged tool and breaks one block. It then counts the blocks of
     * that type left in a 17-block cube centred on that block, and prints the count, the tool's
     * damage and the world's running drop count.
     */
    private static void breakWith(StandInPlayer player, Material tool, StandInWorld world, int x, int y, int z) {
        player.setItemInMainHand(new ItemStack(tool));
        Block block = world.getBlockAt(x, y, z);
        // The type is read before the break, because the block no longer has it afterwards.
        Material type = block.getType();
        player.breakBlock(block);
        int standing = 0;
        // Offsets run from -8 to 8. Around 0 10 0 the cube spans x -8 to 8 and covers all five
        // ores; around 20 64 0 it spans y 56 to 72, the whole trunk.
        for (int dx = -8; dx <= 8; dx++) {
            for (int dy = -8; dy <= 8; dy++) {
                for (int dz = -8; dz <= 8; dz++) {
                    standing += world.getBlockAt(x + dx, y + dy, z + dz).getType() == type ? 1 : 0;
                }
            }
        }
        // Each world has its own drops list and nothing clears it, so the Nether line counts only
        // the stem's drops.
        System.out.println("Broke " + type + " at " + x + " " + y + " " + z + " with " + tool + ": "
                + standing + " " + type + " left standing nearby, tool damage "
                + ((Damageable) player.getInventory().getItemInMainHand().getItemMeta()).getDamage()
                + ", items dropped in the world so far " + world.drops.size());
    }
}
