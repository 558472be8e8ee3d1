package com.belvavik.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Leaves;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.standin.StandInPlayer;
import org.bukkit.standin.StandInWorld;
import org.junit.jupiter.api.Test;

class BreakTest extends ServerTest {

    /** Four iron ores at height y, one joined only by a horizontal diagonal; beside them a deepslate variant and an iron ore diagonally above. */
    static Block vein(StandInWorld world, int y) {
        // Places five iron ores at 0 y 0, 1 y 0, 1 y+1 0, 2 y 1 and 3 y+1 1, and the break starts
        // at 0 y 0. The deepslate ore sits right beside that start block, yet the tests expect it
        // to stay standing.
        column(world, Material.IRON_ORE, 0, y, y);
        column(world, Material.IRON_ORE, 1, y, y + 1);
        world.getBlockAt(2, y, 1).setType(Material.IRON_ORE);
        world.getBlockAt(3, y + 1, 1).setType(Material.IRON_ORE);
        world.getBlockAt(-1, y, 0).setType(Material.DEEPSLATE_IRON_ORE);
        return world.getBlockAt(0, y, 0);
    }

    /** Seven oak logs on dirt: a trunk of five, a log beside it and one up beside its top, under natural leaves. */
    static Block tree(StandInWorld world, int x) {
        // The dirt gives the trunk ground to stand on; the leaves at 69 are natural unless a test
        // makes them persistent.
        world.getBlockAt(x, 63, 0).setType(Material.DIRT);
        column(world, Material.OAK_LOG, x, 64, 68);
        world.getBlockAt(x + 1, 66, 0).setType(Material.OAK_LOG);
        world.getBlockAt(x + 1, 69, 0).setType(Material.OAK_LOG);
        world.getBlockAt(x, 69, 0).setType(Material.OAK_LEAVES);
        return world.getBlockAt(x, 64, 0);
    }

    /**
     * Six stems from y 41 to 46 stand on the given ground block, which is nylium or netherrack in
     * the tests.
     */
    static Block stem(StandInWorld world, Material ground, Material type) {
        world.getBlockAt(0, 40, 0).setType(ground);
        column(world, type, 0, 41, 46);
        return world.getBlockAt(0, 41, 0);
    }

    @Test
    void oreVeinBreaksWholeAtOneDurabilityABlock() {
        start(false);
        StandInPlayer player = join(server.world);
        hold(player, Material.IRON_PICKAXE, 0);

        player.breakBlock(vein(server.world, 0));
        // Four of the five ores go, and the deepslate variant stays. The pickaxe is charged one
        // point and one drop is made per block broken, the first block included.
        assertEquals(1, standing(server.world, Material.IRON_ORE));
        assertEquals(1, standing(server.world, Material.DEEPSLATE_IRON_ORE));
        assertEquals(4, damage(player));
        assertEquals(4, server.world.drops.size());
        assertEquals(List.of("§aYou broke 4 iron ore!"), player.messages);
    }

    @Test
    void weakPickaxeOrGlobalSwitchOffBreaksOnlyTheOneBlock() {
        start(false);
        StandInPlayer player = join(server.world);
        Block ore = vein(server.world, 0);
        hold(player, Material.WOODEN_PICKAXE, 0);
        player.breakBlock(ore);
        // The wooden pickaxe takes only the struck ore, so 5 - 1 = 4 remain.
        assertEquals(4, standing(server.world, Material.IRON_ORE));

        player.setOp(true);
        // This global switch needs an operator; after it the breaker takes only the east
        // neighbour. No durability is charged and no message is sent.
        player.performCommand("bt disable ores");
        player.messages.clear();
        hold(player, Material.IRON_PICKAXE, 0);
        player.breakBlock(ore.getRelative(BlockFace.EAST));
        assertEquals(3, standing(server.world, Material.IRON_ORE));
        assertEquals(0, damage(player));
        assertTrue(player.messages.isEmpty());
    }

    @Test
    void shortDurabilityBreaksPartOfTheVein() {
        start(false);
        StandInPlayer player = join(server.world);
        // An iron pickaxe has 250 durability, so 250 - 248 = 2 blocks can go. That leaves 5 - 2 =
        // 3 ores, the tool at exactly 250, and a warning naming the 2 of the 4-block vein left
        // standing.
        hold(player, Material.IRON_PICKAXE, 248);

        player.breakBlock(vein(server.world, 0));
        assertEquals(3, standing(server.world, Material.IRON_ORE));
        assertEquals(250, damage(player));
        assertEquals(List.of("§cYour tool lacks durability: 2 iron ore left standing.", "§aYou broke 2 iron ore!"), player.messages);
    }

    @Test
    void silkTouchDropsTheOreBlocksAndWinsOverFortune() {
        start(false);
        StandInPlayer player = join(server.world);
        // hold adds each enchantment at level 3, so this pickaxe has Silk Touch III and Fortune
        // III together.
        hold(player, Material.DIAMOND_PICKAXE, 0, Enchantment.SILK_TOUCH, Enchantment.LOOT_BONUS_BLOCKS);

        player.breakBlock(vein(server.world, 0));
        assertEquals(1, standing(server.world, Material.IRON_ORE));
        // All four drops are iron ore blocks, with no Fortune extras. No message at all is
        // expected here, not even the broken count.
        assertEquals(4, server.world.drops.stream().filter(item -> item.getType() == Material.IRON_ORE).count());
        assertEquals(4, server.world.drops.size());
        assertTrue(player.messages.isEmpty());
    }

    @Test
    void fortuneDropsExtraItemsAndCountsThem() {
        start(false);
        StandInPlayer player = join(server.world);
        hold(player, Material.DIAMOND_PICKAXE, 0, Enchantment.LOOT_BONUS_BLOCKS);

        player.breakBlock(vein(server.world, 0));
        int extra = server.world.drops.size() - 4;
        // At level 3 the test allows 0 to 4 extra items per ore, 0 to 16 for the four.
        assertTrue(extra >= 0 && extra <= 16);
        assertEquals(List.of("§aYou broke 4 iron ore and Fortune dropped " + extra + " extra!"), player.messages);
    }

    @Test
    void unbreakingChargesAtMostOneABlockAndCreativeNothing() {
        start(false);
        StandInPlayer player = join(server.world);
        hold(player, Material.DIAMOND_PICKAXE, 0, Enchantment.DURABILITY);
        player.breakBlock(vein(server.world, 0));
        // Unbreaking can skip charges, so four blocks cost at most four points.
        assertTrue(damage(player) <= 4);

        player.setGameMode(GameMode.CREATIVE);
        hold(player, Material.DIAMOND_PICKAXE, 0);
        // A second vein at height 20 is broken in creative with a new pickaxe. Each vein leaves
        // one ore, giving 2, and the tool takes no damage.
        player.breakBlock(vein(server.world, 20));
        assertEquals(2, standing(server.world, Material.IRON_ORE));
        assertEquals(0, damage(player));
    }

    @Test
    void naturalTreeFallsWithItsBranches() {
        start(false);
        StandInPlayer player = join(server.world);
        hold(player, Material.IRON_AXE, 0);

        player.breakBlock(tree(server.world, 0));
        // All seven logs fall, including the one beside the top, at one point each.
        assertEquals(0, standing(server.world, Material.OAK_LOG));
        assertEquals(7, damage(player));
        assertEquals(List.of("§aYou broke 7 logs!"), player.messages);
    }

    /** With iron tools, the player mines the vein at height 0 and fells the tree at x 10; the other fells a warped stem. */
    void mineVeinTreeAndStem(StandInPlayer player, StandInPlayer inNether) {
        hold(player, Material.IRON_PICKAXE, 0);
        player.breakBlock(vein(server.world, 0));
        hold(player, Material.IRON_AXE, 0);
        player.breakBlock(tree(server.world, 10));
        hold(inNether, Material.IRON_AXE, 0);
        inNether.breakBlock(stem(server.nether, Material.WARPED_NYLIUM, Material.WARPED_STEM));
    }

    @Test
    void breaksAnotherPluginCancelledLeaveEverythingStanding() {
        // Registered before the plug-in, this listener cancels every block break.
        start(false, new Listener() {
            @EventHandler
            void protectSpawn(BlockBreakEvent event) {
                event.setCancelled(true);
            }
        });
        StandInPlayer player = join(server.world);
        StandInPlayer inNether = join(server.nether);
        mineVeinTreeAndStem(player, inNether);

        // Nothing is broken at all: 5 ores, 7 logs and 6 stems remain. No tool is charged and
        // neither player gets a message.
        assertEquals(5, standing(server.world, Material.IRON_ORE));
        assertEquals(7, standing(server.world, Material.OAK_LOG));
        assertEquals(6, standing(server.nether, Material.WARPED_STEM));
        assertEquals(0, damage(player) + damage(inNether));
        assertTrue(player.messages.isEmpty() && inNether.messages.isEmpty());
    }

    @Test
    void placedLeavesALogAboveTheBaseOrNoAxeFellNothing() {
        start(false);
        StandInPlayer player = join(server.world);
        hold(player, Material.IRON_AXE, 0);
        // This tree's leaves are made persistent below, which marks them as placed.
        Block placed = tree(server.world, -8);
        Leaves leaves = (Leaves) server.world.getBlockAt(-8, 69, 0).getBlockData();
        leaves.setPersistent(true);
        server.world.getBlockAt(-8, 69, 0).setBlockData(leaves);
        player.breakBlock(placed);
        Block natural = tree(server.world, 0);
        // This breaks the log above the natural tree's base, and then the base is struck with a
        // pickaxe.
        player.breakBlock(natural.getRelative(BlockFace.UP));
        hold(player, Material.IRON_PICKAXE, 0);
        player.breakBlock(natural);

        // Two trees make 14 logs. Each of the three breaks takes only its own block, so 14 - 3 =
        // 11 remain and no message is sent.
        assertEquals(11, standing(server.world, Material.OAK_LOG));
        assertTrue(player.messages.isEmpty());
    }

    @Test
    void shortDurabilityFellsPartOfTheTreeAndNoneLeftSaysSo() {
        start(false);
        StandInPlayer player = join(server.world);
        // 250 - 247 = 3 points remain, so only 3 of the 7 logs fall, leaving 4, and the axe
        // reaches 250.
        hold(player, Material.IRON_AXE, 247);
        player.breakBlock(tree(server.world, 0));
        assertEquals(4, standing(server.world, Material.OAK_LOG));
        assertEquals(250, damage(player));
        assertEquals("§cYour axe lacks durability: you broke only 3 logs.", last(player));

        // With the axe at 250, the second tree loses only its base: 4 + 7 - 1 = 10 logs remain,
        // and the player is told the axe has no durability left.
        player.breakBlock(tree(server.world, 8));
        assertEquals(10, standing(server.world, Material.OAK_LOG));
        assertEquals("§cYour axe has no durability left!", last(player));
    }

    @Test
    void unbreakingAxeShortOfDurabilityFellsOneLogAPoint() {
        start(false);
        StandInPlayer player = join(server.world);
        // With one point left and Unbreaking, the axe faces a 30-log trunk from 40 to 69 on dirt
        // under leaves.
        hold(player, Material.IRON_AXE, 249, Enchantment.DURABILITY);
        server.world.getBlockAt(0, 39, 0).setType(Material.DIRT);
        column(server.world, Material.OAK_LOG, 0, 40, 69);
        server.world.getBlockAt(0, 70, 0).setType(Material.OAK_LEAVES);

        player.breakBlock(server.world.getBlockAt(0, 40, 0));
        assertTrue(damage(player) <= 250);
        // Only two outcomes are accepted. Either the axe reaches 250 with only the base gone (29
        // left), or it stays below 250 and all 30 fall.
        assertEquals(damage(player) == 250 ? 29 : 0, standing(server.world, Material.OAK_LOG));
    }

    @Test
    void netherStemFallsWholeOnlyInTheNether() {
        start(false);
        StandInPlayer inNether = join(server.nether);
        StandInPlayer inOverworld = join(server.world);
        hold(inNether, Material.DIAMOND_AXE, 0);
        hold(inOverworld, Material.DIAMOND_AXE, 0);

        inNether.breakBlock(stem(server.nether, Material.CRIMSON_NYLIUM, Material.CRIMSON_STEM));
        assertEquals(0, standing(server.nether, Material.CRIMSON_STEM));
        assertEquals(6, damage(inNether));
        assertEquals(List.of("§aYou broke 6 logs!"), inNether.messages);
        // The same crimson stem in the overworld loses only the struck block, leaving 5.
        inOverworld.breakBlock(stem(server.world, Material.CRIMSON_NYLIUM, Material.CRIMSON_STEM));
        assertEquals(5, standing(server.world, Material.CRIMSON_STEM));
    }

    @Test
    void shortDurabilityFellsTheLowerStem() {
        start(false);
        StandInPlayer player = join(server.nether);
        // A diamond axe has 1561 durability, so 1561 - 1557 = 4 logs can go. The lowest four, 41
        // to 44, fall and 45 and 46 remain, even though the stem stands on netherrack.
        hold(player, Material.DIAMOND_AXE, 1557);

        player.breakBlock(stem(server.nether, Material.NETHERRACK, Material.WARPED_STEM));
        assertEquals(Material.AIR, server.nether.getBlockAt(0, 44, 0).getType());
        assertEquals(2, standing(server.nether, Material.WARPED_STEM));
        assertEquals(1561, damage(player));
        assertEquals(List.of("§cYour axe lacks durability: you broke only 4 logs."), player.messages);
    }

    /**
     * Adds a region named keep to the world, covering the box between the two corners with both
     * corners included.
     */
    static void protect(StandInWorld world, int x, int y, int z, int toX, int toY, int toZ) {
        WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(world))
                .addRegion(new ProtectedCuboidRegion("keep", BlockVector3.at(x, y, z), BlockVector3.at(toX, toY, toZ)));
    }

    @Test
    void worldGuardRegionsKeepBlocksStandingAndOutOfTheCount() {
        start(true);
        StandInPlayer player = join(server.world);
        StandInPlayer inNether = join(server.nether);
        protect(server.world, 1, -1, -1, 1, 1, 1);
        // This covers the logs at 10 67, 10 68 and 11 69, so 7 - 3 = 4 logs fall.
        protect(server.world, 10, 67, -1, 11, 70, 1);
        // This covers stems 44 to 46, so only 41 to 43 fall.
        protect(server.nether, 0, 44, 0, 0, 46, 0);
        mineVeinTreeAndStem(player, inNether);

        assertEquals(3, standing(server.world, Material.IRON_ORE));
        assertEquals(3, standing(server.world, Material.OAK_LOG));
        assertEquals(3, standing(server.nether, Material.WARPED_STEM));
        assertEquals(List.of("§aYou broke 2 iron ore!", "§aYou broke 4 logs!"), player.messages);
        assertEquals(List.of("§aYou broke 3 logs!"), inNether.messages);
    }

    @Test
    void fortuneDropsNothingExtraAtProtectedOres() {
        start(true);
        StandInPlayer player = join(server.world);
        column(server.world, Material.IRON_ORE, 0, 0, 9);
        // Protects ores 1 to 9 of the ten-ore column, so only the base breaks and Fortune gives it
        // at most four extra.
        protect(server.world, 0, 1, 0, 0, 9, 0);
        hold(player, Material.DIAMOND_PICKAXE, 0, Enchantment.LOOT_BONUS_BLOCKS);

        player.breakBlock(server.world.getBlockAt(0, 0, 0));
        int extra = server.world.drops.size() - 1;
        assertTrue(extra <= 4);
        assertEquals(List.of("§aYou broke 1 iron ore and Fortune dropped " + extra + " extra!"), player.messages);
    }

    @Test
    void regionsPlayNoPartWithoutWorldGuard() {
        start(false);
        StandInPlayer player = join(server.world);
        protect(server.world, -5, -5, -5, 5, 5, 5);
        hold(player, Material.IRON_PICKAXE, 0);

        player.breakBlock(vein(server.world, 0));
        assertEquals(1, standing(server.world, Material.IRON_ORE));
    }
}
