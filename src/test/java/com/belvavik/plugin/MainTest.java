package com.belvavik.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.standin.StandInPlayer;
import org.bukkit.standin.StandInServer;
import org.junit.jupiter.api.Test;

class MainTest extends ServerTest {
    /**
     * These two lines are sent, in this order, whenever a command lacks its arguments.
     */
    static final String HINT = "§cUse /bt help for more info";
    static final String USAGE = "/bt <help|reload|ores|trees|enable|disable> [on|off|ores|trees]";

    @Test
    void enableWritesConfigSeedsOnlinePlayersAndDisableSaysSo() {
        // Starting the server without ServerTest.start lets a player join before the plug-in is
        // enabled, so the seeding of players already online can be checked.
        server = StandInServer.start(plugins);
        StandInPlayer online = join(server.world);
        Main main = (Main) server.loadPlugin("plugin.yml");
        server.enablePlugin(main);

        assertTrue(new File(plugins, "BreakTogether/config.yml").exists());
        assertFalse(main.worldGuardInstalled);
        assertTrue(main.breakOreActivePerPlayer.get(online) && main.breakTreeActivePerPlayer.get(online));
        server.disablePlugin(main);
        // Without WorldGuard, the console gets only the enable and disable lines.
        assertEquals(List.of("BreakTogether 1.2 has been enabled!", "BreakTogether 1.2 has been disabled!"), server.console);
    }

    @Test
    void worldGuardIsReportedWhenItWasLoadedFirst() {
        Main main = start(true);

        assertTrue(main.worldGuardInstalled);
        // The WorldGuard line is logged before the enable line.
        assertEquals(List.of("BreakTogether - WorldGuard has been found!", "BreakTogether 1.2 has been enabled!"), server.console);
    }

    @Test
    void helpBareCommandAndUnknownSubcommand() {
        start(false);
        StandInPlayer player = join(server.world);

        player.performCommand("bt help");
        // Help is six lines, starting with the version header.
        assertEquals(6, player.messages.size());
        assertEquals("§c======== BreakTogether 1.2 ========", player.messages.get(0));
        player.messages.clear();
        player.performCommand("bt");
        // breaktogether reaches the same command as bt; an unknown word gives only the not-found
        // line, without the hint.
        player.performCommand("breaktogether foo");
        assertEquals(List.of(HINT, USAGE, "§cCommand not found! use /bt help for more info!"), player.messages);
    }

    @Test
    void reloadReseedsOwnSwitchesAndRereadsTheConfigForOperatorsOnly() throws IOException {
        Main main = start(false);
        StandInPlayer operator = join(server.world);
        operator.setOp(true);
        StandInPlayer player = join(server.world);
        operator.performCommand("bt ores off");
        Path config = plugins.toPath().resolve("BreakTogether/config.yml");
        // Rewrites the config's noPermission text so the test can tell whether reload rereads the
        // file.
        Files.writeString(config, Files.readString(config).replaceFirst("noPermission: .*", "noPermission: Not for you"));

        operator.performCommand("bt reload");
        assertEquals("§aBreakTogether 1.2 has been reloaded!", last(operator));
        // Reload puts the operator's own ore switch back to the global flag, which is on.
        assertTrue(main.breakOreActivePerPlayer.get(operator));
        operator.messages.clear();
        hold(operator, Material.IRON_AXE, 250);
        operator.breakBlock(BreakTest.tree(server.world, 0));
        // After the reload the plug-in still handles breaks: the axe at 250 gives only the
        // no-durability line.
        assertEquals(List.of("§cYour axe has no durability left!"), operator.messages);
        player.performCommand("bt reload");
        // The new text arrives without colour, so reload reread the config and the sender lacks
        // permission.
        assertEquals(List.of("Not for you"), player.messages);
    }

    @Test
    void switchesForEveryoneAreSavedAndSurviveARestart() {
        Main main = start(false);
        StandInPlayer operator = join(server.world);
        operator.setOp(true);
        operator.performCommand("bt disable ores");
        operator.performCommand("bt disable trees");
        assertFalse(main.breakOreActive || main.breakTreeActive);

        // The first server is never disabled before this restart, so the switches must already be
        // in config.yml when the commands run.
        Main restarted = start(false);
        assertFalse(restarted.breakOreActive || restarted.breakTreeActive);
        operator = join(server.world);
        operator.setOp(true);
        operator.performCommand("bt enable ores");
        operator.performCommand("bt enable trees");
        // This is a new player object, so only the two enable confirmations are listed.
        assertEquals(List.of("§aOre breaking has been enabled for everyone!", "§aTrees breaking has been enabled for everyone!"), operator.messages);
        restarted = start(false);
        assertTrue(restarted.breakOreActive && restarted.breakTreeActive);
    }

    @Test
    void switchesNeedPermissionAndASecondWord() {
        Main main = start(false);
        StandInPlayer player = join(server.world);
        player.performCommand("bt disable ores");
        player.performCommand("bt enable trees");
        assertEquals(List.of(NO_PERMISSION, NO_PERMISSION), player.messages);
        assertTrue(main.breakOreActive);

        player.setOp(true);
        player.messages.clear();
        // A switch word without its second word, and ores or trees without on or off, each give
        // the hint and usage and change nothing.
        for (String command : List.of("bt disable", "bt enable", "bt ores", "bt trees")) {
            player.performCommand(command);
        }
        assertEquals(List.of(HINT, USAGE, HINT, USAGE, HINT, USAGE, HINT, USAGE), player.messages);
        assertTrue(main.breakOreActive && main.breakTreeActive && main.breakOreActivePerPlayer.get(player));
    }

    @Test
    void ownSwitchesChangeOnlyThatPlayersBreaks() {
        Main main = start(false);
        StandInPlayer switchedOff = join(server.world);
        StandInPlayer other = join(server.world);
        switchedOff.performCommand("bt ores off");
        switchedOff.performCommand("bt trees off");
        assertFalse(main.breakTreeActivePerPlayer.get(switchedOff));
        assertTrue(main.breakTreeActivePerPlayer.get(other));
        // Three two-block columns give six touching ores.
        for (int x = 0; x < 3; x++) {
            column(server.world, Material.IRON_ORE, x, 10, 11);
        }
        hold(switchedOff, Material.IRON_PICKAXE, 0);
        hold(other, Material.IRON_PICKAXE, 0);

        switchedOff.breakBlock(server.world.getBlockAt(0, 10, 0));
        // With their own ore switch off, the player takes only the struck ore: 6 - 1 = 5.
        assertEquals(5, standing(server.world, Material.IRON_ORE));
        switchedOff.performCommand("bt ores on");
        switchedOff.performCommand("bt trees on");
        assertTrue(main.breakTreeActivePerPlayer.get(switchedOff));
        other.breakBlock(server.world.getBlockAt(0, 11, 0));
        // The other player's switch was never off, so the five remaining ores all fall.
        assertEquals(0, standing(server.world, Material.IRON_ORE));
    }

    @Test
    void joiningPlayersStartFromTheGlobalFlagsAndQuittingDropsThem() {
        Main main = start(false);
        StandInPlayer operator = join(server.world);
        operator.setOp(true);
        operator.performCommand("bt disable ores");

        StandInPlayer player = join(server.world);
        // The new player's switches copy the global flags: ores off, trees still on.
        assertFalse(main.breakOreActivePerPlayer.get(player));
        assertTrue(main.breakTreeActivePerPlayer.get(player));
        server.quit(player);
        assertFalse(main.breakOreActivePerPlayer.containsKey(player) || main.breakTreeActivePerPlayer.containsKey(player));
    }
}
