// Stand-in for the Minecraft server's Bukkit API: a plug-in knows its name and data folder from the moment it is made.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.standin.StandInServer;

public abstract class JavaPlugin implements Plugin {
    private final String name;
    private final File dataFolder;
    private final File configFile;
    private FileConfiguration config;

    /**
     * Reads the name from the description StandInServer.loadPlugin is loading, so making a plug-in
     * outside that call fails.
     */
    protected JavaPlugin() {
        StandInServer server = (StandInServer) Bukkit.getServer();
        name = server.loadingName();
        dataFolder = new File(server.getPluginsFolder(), name);
        configFile = new File(dataFolder, "config.yml");
    }

    public String getName() {
        return name;
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        config = new FileConfiguration(configFile, getClass().getClassLoader().getResourceAsStream("config.yml"));
    }

    /**
     * Throws on a failed write in this stub, unlike Bukkit, which logs the error and carries on.
     */
    public void saveConfig() {
        try {
            dataFolder.mkdirs();
            getConfig().save(configFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveDefaultConfig() {
        if (configFile.exists()) {
            return;
        }
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            dataFolder.mkdirs();
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
