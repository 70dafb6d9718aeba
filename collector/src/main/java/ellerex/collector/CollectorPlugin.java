/*
 * Bridges SimpleClans to an HTTP Ingest endpoint. Event handlers record clan, membership, balance
 * and PvP events into a Feed, and remember open clan invites. A timer on the main thread calls
 * publish, which builds a snapshot through Snapshot.capture and posts it with IngestClient on an
 * async task. The sending, sentFeed and sentEvents fields carry one send from one publish call to
 * the next, so at most one send is in flight. Events that Ingest accepted are acknowledged only on
 * the following publish. start must run before anything is sent, and each call to it replaces the
 * client, feed, snapshot builder and timer.
 */
package ellerex.collector;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;

import net.sacredlabyrinth.phaed.simpleclans.Clan;
import net.sacredlabyrinth.phaed.simpleclans.ClanRequest;
import net.sacredlabyrinth.phaed.simpleclans.Request;
import net.sacredlabyrinth.phaed.simpleclans.SimpleClans;
import net.sacredlabyrinth.phaed.simpleclans.events.ClanBalanceUpdateEvent;
import net.sacredlabyrinth.phaed.simpleclans.events.CreateClanEvent;
import net.sacredlabyrinth.phaed.simpleclans.events.DisbandClanEvent;
import net.sacredlabyrinth.phaed.simpleclans.events.PlayerJoinedClanEvent;
import net.sacredlabyrinth.phaed.simpleclans.events.PlayerKickedClanEvent;
import net.sacredlabyrinth.phaed.simpleclans.events.RequestEvent;
import net.sacredlabyrinth.phaed.simpleclans.events.TagChangeEvent;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class CollectorPlugin extends JavaPlugin implements Listener {
    /**
     * Holds only INVITE requests, keyed by the lowercased target name, so a newer invite to the
     * same player replaces the older one; publish prunes entries SimpleClans no longer holds.
     */
    private final Map<String, Request> invites = new LinkedHashMap<>(); // keyed by target player name
    private SimpleClans simpleClans;
    /**
     * Null until start runs, and handlers skip recording while it is null; each start installs a
     * fresh Feed, so events not yet acknowledged in the old one are no longer sent.
     */
    private volatile Feed feed;
    private Snapshot snapshot;
    private IngestClient client;
    /**
     * Also read by the async send task to decide whether the payload is logged.
     */
    private volatile boolean debugEnabled;
    private BukkitTask task;
    /**
     * These three are set together in publish when a send begins and cleared together once the
     * finished result has been handled.
     */
    private CompletableFuture<Boolean> sending;
    private Feed sentFeed;
    private List<Map<String, Object>> sentEvents;

    @Override
    public void onEnable() {
        simpleClans = (SimpleClans) getServer().getPluginManager().getPlugin("SimpleClans");
        saveDefaultConfig();
        // A missing debug key counts as enabled.
        debugEnabled = getConfig().getBoolean("debug", true);
        getServer().getPluginManager().registerEvents(this, this);
        getCommand("ellerex").setTabCompleter((sender, command, alias, args) -> Collections.emptyList());
        String endpoint = getConfig().getString("endpoint", "");
        String key = getConfig().getString("api-key", "");
        // If only one of the two values is set, the IngestClient constructor rejects the other
        // one, and the catch below logs the message.
        if (endpoint.isEmpty() && key.isEmpty()) {
            getLogger().info("Waiting for Ingest configuration in config.yml or /ellerex config apply.");
            return;
        }
        try {
            start(new IngestClient(endpoint, key));
        } catch (IllegalArgumentException invalid) {
            getLogger().warning(invalid.getMessage());
        }
    }

    private void start(IngestClient newClient) {
        // Cancelling the old timer keeps two publish loops from running after a reconfiguration.
        if (task != null) task.cancel();
        client = newClient;
        feed = new Feed();
        snapshot = new Snapshot(simpleClans, feed);
        // The interval is floored at 5 seconds and converted to ticks at 20 per second: 30 gives
        // 600 ticks, while a missing key reads as 0 and gives 100 ticks. The first run comes after
        // 1 tick.
        long period = Math.max(5, getConfig().getInt("interval-seconds")) * 20L;
        task = getServer().getScheduler().runTaskTimer(this, this::publish, 1L, period);
        debug("Ingest configured; snapshots scheduled every " + (period / 20L) + " seconds.");
    }

    @Override
    public void onDisable() { if (task != null) task.cancel(); }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1 && args[0].equalsIgnoreCase("ingest")) {
            debug("Manual ingest requested.");
            if (client == null) sender.sendMessage("SCCollector Ingest is not configured.");
            else if (publish()) sender.sendMessage("SCCollector started a manual snapshot push.");
            // A refused publish leaves sending set only while the previous send is in flight.
            else sender.sendMessage(sending != null ? "SCCollector is already sending a snapshot."
                    : "SCCollector could not collect a snapshot; see the server log.");
            return true;
        }
        // Accepts exactly: config apply --endpoint <url> --api-key <key>.
        if (args.length == 6 && args[0].equals("config") && args[1].equals("apply")
                && args[2].equals("--endpoint") && args[4].equals("--api-key")) {
            try {
                // The client is built before saving, so values it rejects are never written to
                // config.yml.
                IngestClient newClient = new IngestClient(args[3], args[5]);
                saveConnection(args[3], args[5]);
                start(newClient);
                sender.sendMessage("SCCollector saved the Ingest configuration and scheduled a snapshot.");
            } catch (IllegalArgumentException invalid) {
                sender.sendMessage(invalid.getMessage());
            } catch (IOException saveFailed) {
                sender.sendMessage("SCCollector could not save config.yml.");
            }
            return true;
        }
        return false;
    }

    /**
     * Loads the current file rather than the in-memory config, so keys that are already in
     * config.yml are kept. It then writes to a temp file in the same folder and moves it over
     * config.yml atomically.
     */
    private void saveConnection(String endpoint, String key) throws IOException {
        Path configPath = getDataFolder().toPath().resolve("config.yml");
        YamlConfiguration updated = new YamlConfiguration();
        try { updated.load(configPath.toFile()); }
        catch (InvalidConfigurationException invalid) { throw new IOException("Invalid config.yml", invalid); }
        updated.set("endpoint", endpoint);
        updated.set("api-key", key);
        Path temporary = Files.createTempFile(configPath.getParent(), "config-", ".yml");
        try {
            updated.save(temporary.toFile());
            Files.move(temporary, configPath, StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING);
        } finally { Files.deleteIfExists(temporary); }
        reloadConfig();
        debugEnabled = getConfig().getBoolean("debug", true);
    }

    /**
     * Returns false when the previous send is still running or capture throws. A finished send is
     * settled first: its events are acknowledged on the Feed they came from only if Ingest
     * accepted them, otherwise they stay pending and go out again with this snapshot.
     */
    private boolean publish() {
        if (sending != null) {
            if (!sending.isDone()) return false;
            if (sending.join()) sentFeed.acknowledge(sentEvents);
            sending = null; sentFeed = null; sentEvents = null;
        }
        // Drop invites that SimpleClans no longer holds.
        invites.keySet().removeIf(target -> !simpleClans.getRequestManager().hasRequest(target));
        String serverId = getConfig().getString("server-id", "").trim();
        List<Map<String, Object>> events = new ArrayList<>();
        final Map<String, Object> data;
        try {
            // The events list handed to capture is the one stored in sentEvents and later
            // acknowledged, so an acknowledgement removes just what this snapshot carried.
            data = snapshot.capture(serverId, getConfig().getBoolean("collect-claims"),
                    invites.values(), events);
        } catch (RuntimeException captureFailed) {
            getLogger().log(Level.WARNING, "Could not collect a SimpleClans snapshot.", captureFailed);
            return false;
        }
        // The client is captured in a local, so a reconfiguration while the request runs does not
        // change where this snapshot goes.
        IngestClient destination = client;
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        sentFeed = feed; sentEvents = events; sending = result;
        debug("Sending snapshot with " + events.size() + " pending events.");
        getServer().getScheduler().runTaskAsynchronously(this, () -> {
            boolean accepted = false;
            try {
                destination.send(data, debugEnabled ? getLogger() : null);
                accepted = true;
                debug("Ingest accepted the snapshot.");
            }
            catch (IOException | RuntimeException sendFailed) {
                String detail = sendFailed.getMessage();
                // IngestClient's own failure messages begin with "Ingest " and are shown as they
                // are; any other exception is reduced to its class name, such as
                // SocketTimeoutException.
                if (detail == null || !detail.startsWith("Ingest ")) {
                    detail = sendFailed.getClass().getSimpleName();
                }
                getLogger().warning("Snapshot delivery failed (" + detail + "). Will retry on the next interval.");
            } finally {
                // Completing in finally means sending always finishes, even if an Error escapes,
                // so the next publish is not blocked forever.
                result.complete(accepted);
            }
        });
        return true;
    }

    private void debug(String message) {
        if (debugEnabled) getLogger().info("[debug] " + message);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinedClanEvent event) {
        membership("player.joinedClan", event.getClan(), event.getClanPlayer().getUniqueId(), event.getClanPlayer().getName());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onLeave(PlayerKickedClanEvent event) {
        membership("player.leftClan", event.getClan(), event.getClanPlayer().getUniqueId(), event.getClanPlayer().getName());
    }

    private void membership(String type, Clan clan, UUID uuid, String name) {
        // Reads the volatile field once, so the null check and the record call use the same Feed.
        Feed current = feed;
        if (current != null) current.record(type, "clanExternalId", Snapshot.id(clan),
                "playerUuid", uuid == null ? null : uuid.toString(), "playerName", name);
    }

    /**
     * Create and disband skip cancelled events, while join and leave record even when cancelled.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onCreate(CreateClanEvent event) {
        if (feed != null) feed.record("clan.created", "clanExternalId", Snapshot.id(event.getClan()));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDisband(DisbandClanEvent event) {
        if (feed != null) feed.record("clan.disbanded", "clanExternalId", Snapshot.id(event.getClan()));
    }

    /**
     * The old id is read while the event is handled, and the new id one tick later on the main
     * thread. The record is dropped if start replaced the Feed in between, or if the id did not
     * change, for example when the event was cancelled.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onTagChange(TagChangeEvent event) {
        Feed current = feed;
        Clan clan = event.getClan();
        String oldId = Snapshot.id(clan);
        if (current != null) {
            getServer().getScheduler().runTask(this, () -> {
                String newId = Snapshot.id(clan);
                if (feed == current && !oldId.equals(newId)) {
                    current.record("clan.tagChanged", "clanExternalId", oldId, "newClanExternalId", newId);
                }
            });
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBalance(ClanBalanceUpdateEvent event) {
        Feed current = feed;
        // The difference is signed: a balance going from 100 to 75 records -25. Zero or non-finite
        // differences and LOADING updates are not recorded.
        double amount = event.getNewBalance() - event.getBalance();
        if (current != null && Double.isFinite(amount) && amount != 0
                && event.getCause() != ClanBalanceUpdateEvent.Cause.LOADING) {
            current.record("clan.balanceChanged", "clanExternalId", Snapshot.id(event.getClan()),
                    "amount", amount, "cause", event.getCause().name());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onInvite(RequestEvent event) {
        Request request = event.getRequest();
        if (request.getType() == ClanRequest.INVITE) {
            invites.put(request.getTarget().toLowerCase(Locale.ROOT), request);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity(), killer = victim.getKiller();
        // Deaths with no killing player, self-kills, and deaths where either side carries NPC
        // metadata are ignored.
        if (feed == null || killer == null || killer.equals(victim)
                || victim.hasMetadata("NPC") || killer.hasMetadata("NPC")) return;
        Clan attacking = simpleClans.getClanManager().getClanByPlayerUniqueId(killer.getUniqueId());
        Clan defending = simpleClans.getClanManager().getClanByPlayerUniqueId(victim.getUniqueId());
        feed.record("player.pvpKill", "killerUuid", killer.getUniqueId().toString(),
                "killerName", killer.getName(), "victimUuid", victim.getUniqueId().toString(),
                "victimName", victim.getName(),
                "killerClanExternalId", attacking == null ? null : Snapshot.id(attacking),
                "victimClanExternalId", defending == null ? null : Snapshot.id(defending),
                "killType", killType(attacking, defending));
    }

    /**
     * Either side being clanless or unverified makes the kill civilian. Rival is checked before
     * ally, so a clan that is both counts as rival. Kills inside the same clan count as ally.
     */
    private String killType(Clan attacking, Clan defending) {
        if (attacking == null || defending == null
                || !attacking.isVerified() || !defending.isVerified()) return "civilian";
        if (attacking.isRival(Snapshot.id(defending))) return "rival";
        if (attacking.equals(defending) || attacking.isAlly(Snapshot.id(defending))) return "ally";
        return "neutral";
    }

}
