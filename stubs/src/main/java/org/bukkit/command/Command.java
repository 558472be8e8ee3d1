// Stand-in for the Minecraft server's Bukkit API: a command a plug-in declares in plugin.yml.
package org.bukkit.command;

public class Command {
    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
