/*
 * Sets up one test's environment: a Server on the given folder with one world and SimpleClans
 * registered. Alongside it runs a JDK HttpServer on the loopback address that queues each
 * request's X-API-Key and body, then answers with the current status and answer. Tests load the
 * plugin with enable, then act through call, run, fire and command, which hand work to the server
 * scheduler and wait for it. The listener runs on its own thread and reads status, answer and gate
 * on each request, so tests can change them between sends. disable must come last, since it stops
 * the listener.
 */
package ellerex.collector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import com.sun.net.httpserver.HttpServer;

import ellerex.collector.lib.gson.Gson;

import net.sacredlabyrinth.phaed.simpleclans.Clan;
import net.sacredlabyrinth.phaed.simpleclans.ClanPlayer;
import net.sacredlabyrinth.phaed.simpleclans.SimpleClans;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Test helper: the stand-in server with SimpleClans registered, the plugin loaded from its
 * plugin.yml, and a listener on 127.0.0.1 that plays Ingest.
 */
final class TestServer {
    final Server server;
    final SimpleClans simpleClans = new SimpleClans();
    final World world = new World(UUID.randomUUID());
    /**
     * The handler fills this from whichever thread logs, and logged reads it on the test thread,
     * hence a copy-on-write list.
     */
    final List<String> log = new CopyOnWriteArrayList<>();
    final HttpServer ingest;
    /**
     * Each entry is the X-API-Key header followed by the body, taken in arrival order by snapshot.
     */
    final BlockingQueue<String[]> received = new LinkedBlockingQueue<>();
    volatile int status = 202;
    volatile String answer = "{\"accepted\": true}";
    /**
     * The listener joins this before answering. The default is already complete; a test that swaps
     * in an incomplete future holds the request open until it completes it.
     */
    volatile CompletableFuture<Void> gate = CompletableFuture.completedFuture(null);
    JavaPlugin plugin;
    private final Handler handler = new Handler() {
        // getMessage is the raw message before any parameters are filled in, so logged matches
        // against that text.
        @Override public void publish(LogRecord record) { log.add(record.getMessage()); }
        @Override public void flush() {}
        @Override public void close() {}
    };

    TestServer(Path folder) throws IOException {
        server = new Server(folder.toFile());
        server.getWorlds().add(world);
        server.getPluginManager().addPlugin("SimpleClans", simpleClans);
        // Port 0 lets the system pick a free port, which endpoint reads back.
        ingest = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ingest.createContext("/", exchange -> {
            // The request is queued before waiting on the gate, so snapshot can return it while
            // its answer is still held.
            received.add(new String[] {exchange.getRequestHeaders().getFirst("X-API-Key"),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
            gate.join();
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        ingest.start();
    }

    String endpoint() {
        return "http://127.0.0.1:" + ingest.getAddress().getPort() + "/";
    }

    /** A clan of new players, in the clan manager; the first member leads. */
    Clan clan(String tag, String... members) {
        // The display name is the upper-cased tag. Clans start verified, so a test can clear the
        // flag and see the change reported.
        Clan clan = new Clan(tag, tag.toUpperCase());
        clan.verified = true;
        for (String name : members) {
            ClanPlayer player = new ClanPlayer(UUID.randomUUID(), name);
            clan.addMember(player);
            simpleClans.getClanManager().getAllClanPlayers().add(player);
        }
        // The first name leads, so at least one member is needed or get(0) throws.
        clan.getMembers().get(0).leader = true;
        simpleClans.getClanManager().getClans().add(clan);
        return clan;
    }

    void enable() throws Exception {
        plugin = server.loadPlugin(getClass().getClassLoader());
        // The handler is attached before onEnable so that messages logged during enable are kept.
        plugin.getLogger().addHandler(handler);
        run(plugin::onEnable);
    }

    void disable() throws Exception {
        run(server.getPluginManager()::disablePlugins);
        plugin.getLogger().removeHandler(handler);
        ingest.stop(0);
    }

    <T> T call(Callable<T> call) throws Exception {
        // Waits at most five seconds for the task; one that runs longer fails the test with a
        // timeout.
        return server.getScheduler().callSyncMethod(plugin, call).get(5, TimeUnit.SECONDS);
    }

    void run(Runnable task) throws Exception {
        // Executors.callable wraps the task to return null, so run goes through the same wait.
        call(Executors.callable(task));
    }

    void fire(Object event) throws Exception {
        run(() -> server.getPluginManager().callEvent(event));
    }

    /** The messages a console command got back. */
    List<String> command(String line) throws Exception {
        List<String> messages = new CopyOnWriteArrayList<>();
        // messages::add serves as the command sender, so every line the command sends back is
        // collected, in order.
        call(() -> server.dispatchCommand(messages::add, line));
        return messages;
    }

    /** Asks for a snapshot now, once the send before it has finished, and returns the reply. */
    List<String> ingest() throws Exception {
        List<String> reply;
        // Retries while the first reply says a send is already in flight, up to 100 times 50 ms
        // apart, about five seconds. get(0) needs the command to reply at least once.
        for (int tries = 0; (reply = command("ellerex ingest")).get(0).contains("already"); tries++) {
            if (tries == 100) throw new AssertionError("a send stays in flight");
            Thread.sleep(50);
        }
        return reply;
    }

    /** The next snapshot that reached Ingest, checked to carry the key. */
    @SuppressWarnings("unchecked")
    Map<String, Object> snapshot(String key) throws InterruptedException {
        // Fails if nothing arrives within five seconds or the key header differs; the body is
        // parsed with Gson into maps and lists.
        String[] request = received.poll(5, TimeUnit.SECONDS);
        assertNotNull(request, "no snapshot reached Ingest");
        assertEquals(key, request[0]);
        return new Gson().fromJson(request[1], Map.class);
    }

    boolean logged(String part) throws InterruptedException {
        // Log lines from a send may come after the command returns, so this polls up to 100 times,
        // 50 ms apart, before giving false.
        for (int tries = 0; tries < 100; tries++) {
            if (log.stream().anyMatch(line -> line.contains(part))) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** A list of a snapshot, from its top level or from its extension. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> snapshot, String key) {
        var extension = (Map<String, Object>) ((Map<String, Object>) snapshot.get("extensions")).get("scCollectorV1");
        // A key present in extensions.scCollectorV1 wins over the top level; a snapshot without
        // that extension throws.
        return (List<Map<String, Object>>) (extension.containsKey(key) ? extension : snapshot).get(key);
    }
}
