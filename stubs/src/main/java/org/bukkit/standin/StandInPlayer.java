// Stand-in for a player on the Minecraft server: keeps the messages sent to it, holds one item in its main hand and
// breaks blocks as the game does, firing BlockBreakEvent first; a cancelled break leaves the block.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayer implements Player, PlayerInventory {
    public final List<String> messages = new ArrayList<>();
    private final World world;
    private boolean op;
    private GameMode gameMode = GameMode.SURVIVAL;
    private ItemStack mainHand = new ItemStack(Material.AIR);

    public StandInPlayer(World world) {
        this.world = world;
    }

    private static StandInServer server() {
        return (StandInServer) Bukkit.getServer();
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public void sendMessage(String message) {
        messages.add(message);
    }

    public boolean hasPermission(String name) {
        return server().defaultPermission(name, op);
    }

    public PlayerInventory getInventory() {
        return this;
    }

    public World getWorld() {
        return world;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public boolean performCommand(String command) {
        return server().dispatchCommand(this, command);
    }

    /**
     * Returns true even when the event is cancelled, and drops items in any game mode without
     * wearing the tool, unlike Bukkit, where a cancelled break returns false and creative drops
     * nothing.
     */
    public boolean breakBlock(Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block, this);
        server().callEvent(event);
        if (!event.isCancelled() && block.getType() != Material.AIR) {
            block.breakNaturally(mainHand);
        }
        return true;
    }

    public ItemStack getItemInMainHand() {
        return mainHand;
    }

    public void setItemInMainHand(ItemStack item) {
        mainHand = item;
    }
}
