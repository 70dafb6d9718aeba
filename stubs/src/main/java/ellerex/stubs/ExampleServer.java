package ellerex.stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.Executors;

import net.sacredlabyrinth.phaed.simpleclans.Clan;
import net.sacredlabyrinth.phaed.simpleclans.ClanPlayer;
import net.sacredlabyrinth.phaed.simpleclans.SimpleClans;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The start: does a Bukkit server's part for the plugin on the class path. Given a server folder,
 * it registers the SimpleClans stand-in with two clans, loads the plugin from its plugin.yml,
 * enables it and runs each line of standard input as a console command on the server thread.
 * At the end of input it disables the plugins.
 */
public final class ExampleServer {
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %3$s: %5$s%6$s%n");
        Server server = new Server(new File(args[0]));
        server.getWorlds().add(new World(UUID.randomUUID()));
        SimpleClans simpleClans = new SimpleClans();
        Clan red = clan(simpleClans, "red", "Red Guard", "Alice", "Bob");
        Clan blue = clan(simpleClans, "blue", "Blue Wolves", "Carol");
        red.verified = true;
        red.getRivals().add(blue.getTag());
        blue.getRivals().add(red.getTag());
        server.getOnlinePlayers().add(new Player(red.getMembers().get(0).getUniqueId(), "Alice"));
        server.getPluginManager().addPlugin("SimpleClans", simpleClans);

        JavaPlugin plugin = server.loadPlugin(ExampleServer.class.getClassLoader());
        BukkitScheduler scheduler = server.getScheduler();
        scheduler.callSyncMethod(plugin, Executors.callable(plugin::onEnable)).get();
        System.out.println("Type console commands, such as: ellerex ingest");
        CommandSender console = System.out::println;
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            String command = line;
            if (!command.isBlank()) {
                scheduler.callSyncMethod(plugin, () -> server.dispatchCommand(console, command)).get();
            }
        }
        scheduler.callSyncMethod(plugin, Executors.callable(server.getPluginManager()::disablePlugins)).get();
    }

    // The first member named leads the clan.
    private static Clan clan(SimpleClans simpleClans, String tag, String name, String... members) {
        Clan clan = new Clan(tag, name);
        for (String member : members) {
            ClanPlayer player = new ClanPlayer(UUID.nameUUIDFromBytes(member.getBytes(StandardCharsets.UTF_8)), member);
            clan.addMember(player);
            simpleClans.getClanManager().getAllClanPlayers().add(player);
        }
        clan.getMembers().get(0).leader = true;
        simpleClans.getClanManager().getClans().add(clan);
        return clan;
    }
}
