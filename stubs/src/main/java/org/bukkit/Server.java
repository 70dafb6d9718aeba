package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Bukkit server: plugins, scheduler, online players and worlds. It loads a
 * plugin from its plugin.yml and runs console commands. Bukkit's statics answer from the server
 * made last.
 */
public final class Server {
    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Player> onlinePlayers = new CopyOnWriteArrayList<>();
    private final List<World> worlds = new CopyOnWriteArrayList<>();

    public Server(File folder) {
        this.folder = folder;
        Bukkit.server = this;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public List<Player> getOnlinePlayers() {
        return onlinePlayers;
    }

    public List<World> getWorlds() {
        return worlds;
    }

    /**
     * Matches the lower-cased name only; Bukkit also matches the aliases that plugin.yml declares.
     */
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /**
     * Loads the plugin whose plugin.yml the class loader holds: its main class, its commands, and
     * plugins/NAME as its data folder. The caller enables it.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(ClassLoader loader) throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream stream = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(stream);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name));
        var declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        declared.forEach((command, settings) -> commands.put(command.toLowerCase(Locale.ROOT),
                new PluginCommand(plugin, String.valueOf(settings.get("usage")))));
        pluginManager.addPlugin(name, plugin);
        return plugin;
    }

    /** Runs a console line as a command; an unknown command gets every command's usage line. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            // Bukkit answers an unknown command with one unknown-command message, not with every
            // usage line.
            commands.values().forEach(known -> sender.sendMessage(known.getUsage()));
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
