// Stand-in for the Minecraft server itself: one running server in a folder of plug-ins, with a normal world and a
// Nether world. It loads plug-ins from their plugin.yml, routes typed commands and permissions through it, and
// calls every @EventHandler of the registered listeners. Console lines go to standard output.
package org.bukkit.standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.yaml.snakeyaml.Yaml;

@SuppressWarnings("unchecked")
public class StandInServer implements Server, PluginManager, ConsoleCommandSender {
    public final StandInWorld world = new StandInWorld(World.Environment.NORMAL);
    public final StandInWorld nether = new StandInWorld(World.Environment.NETHER);
    public final List<String> console = new ArrayList<>();
    private final File pluginsFolder;
    private final List<Player> players = new ArrayList<>();
    private final Map<Plugin, Map<String, Object>> descriptions = new LinkedHashMap<>();
    private final Map<String, Plugin> enabled = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private Map<String, Object> loading;

    private record Handler(Class<?> type, Listener listener, Method method, Plugin plugin) {
    }

    private StandInServer(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
    }

    public static StandInServer start(File pluginsFolder) {
        StandInServer server = new StandInServer(pluginsFolder);
        Bukkit.setServer(server);
        return server;
    }

    public File getPluginsFolder() {
        return pluginsFolder;
    }

    public String loadingName() {
        return (String) loading.get("name");
    }

    /** Reads a plugin.yml from the class path and makes its main class, as the server does with a plug-in's jar. */
    public Plugin loadPlugin(String descriptionResource) {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(descriptionResource)) {
            loading = new Yaml().load(in);
            Plugin plugin = (Plugin) Class.forName((String) loading.get("main")).getDeclaredConstructor().newInstance();
            descriptions.put(plugin, loading);
            return plugin;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Marks the plug-in enabled only after onEnable returns, and getPlugin sees only enabled
     * plug-ins, unlike Bukkit, where a plug-in counts as enabled during onEnable and getPlugin
     * also finds disabled ones.
     */
    public void enablePlugin(Plugin plugin) {
        plugin.onEnable();
        enabled.put(plugin.getName(), plugin);
    }

    /**
     * Leaves the plug-in's handlers registered, unlike Bukkit, whose disablePlugin unregisters
     * them itself.
     */
    public void disablePlugin(Plugin plugin) {
        enabled.remove(plugin.getName());
        plugin.onDisable();
    }

    public Plugin getPlugin(String name) {
        return enabled.get(name);
    }

    public PluginManager getPluginManager() {
        return this;
    }

    public ConsoleCommandSender getConsoleSender() {
        return this;
    }

    public List<Player> getOnlinePlayers() {
        return players;
    }

    /**
     * Reads only methods declared on the listener's own class and checks no parameter types,
     * unlike Bukkit, which also takes inherited public handlers.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                method.setAccessible(true);
                handlers.add(new Handler(method.getParameterTypes()[0], listener, method, plugin));
            }
        }
    }

    public void unregisterAll(Plugin plugin) {
        handlers.removeIf(handler -> handler.plugin() == plugin);
    }

    /** Calls each handler of the event in the order they were registered; ignoreCancelled ones skip a cancelled event. */
    public void callEvent(Event event) {
        for (Handler handler : List.copyOf(handlers)) {
            boolean skip = event instanceof Cancellable cancellable && cancellable.isCancelled()
                    && handler.method().getAnnotation(EventHandler.class).ignoreCancelled();
            if (handler.type().isInstance(event) && !skip) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (ReflectiveOperationException e) {
                    // A failing handler stops the dispatch here, unlike Bukkit, which logs it and
                    // goes on; there are no priorities either.
                    throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e);
                }
            }
        }
    }

    public void join(Player player) {
        players.add(player);
        callEvent(new PlayerJoinEvent(player));
    }

    public void quit(Player player) {
        callEvent(new PlayerQuitEvent(player));
        players.remove(player);
    }

    /** Runs a typed command line: the plug-in command whose name or alias matches gets it, its usage when it returns false. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        for (Map.Entry<Plugin, Map<String, Object>> entry : descriptions.entrySet()) {
            Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) entry.getValue().getOrDefault("commands", Map.of());
            for (Map.Entry<String, Map<String, Object>> command : commands.entrySet()) {
                List<String> aliases = (List<String>) command.getValue().getOrDefault("aliases", List.of());
                if (command.getKey().equalsIgnoreCase(words[0]) || aliases.stream().anyMatch(words[0]::equalsIgnoreCase)) {
                    String usage = (String) command.getValue().get("usage");
                    // Calls onCommand even for a disabled plug-in and without checking a declared
                    // command permission, unlike Bukkit, which refuses both.
                    if (!entry.getKey().onCommand(sender, new Command(command.getKey()), words[0], Arrays.copyOfRange(words, 1, words.length)) && usage != null) {
                        sender.sendMessage(usage.replace("<command>", words[0]));
                    }
                    return true;
                }
            }
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    /** A player's permission: plugin.yml's default for it (true, op, not op, false); undeclared ones go to operators. */
    public boolean defaultPermission(String name, boolean op) {
        for (Map<String, Object> description : descriptions.values()) {
            Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of());
            if (permissions.containsKey(name)) {
                String def = String.valueOf(permissions.get(name).getOrDefault("default", "op"));
                return def.equals("true") || (def.equals("op") && op) || (def.equals("not op") && !op);
            }
        }
        return op;
    }

    public void sendMessage(String message) {
        String line = message.replaceAll("§.", "");
        console.add(line);
        System.out.println(line);
    }

    public boolean hasPermission(String name) {
        return true;
    }
}
