/*
 * Runs the collector plugin end to end inside a TestServer. Each test builds three clans and
 * enables the plugin, then acts through console commands, fired events or tasks on the server
 * scheduler. It then reads what the loopback HTTP listener received. Snapshots come off a queue in
 * arrival order, so a test must poll one snapshot for every send it triggers, or a later poll
 * returns an older payload. Lists are picked out of a snapshot with TestServer.list, which prefers
 * the scCollectorV1 extension, and narrowed to one key per item with field.
 */
package ellerex.collector;

import static ellerex.collector.TestServer.list;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.sacredlabyrinth.phaed.simpleclans.Clan;
import net.sacredlabyrinth.phaed.simpleclans.ClanPlayer;
import net.sacredlabyrinth.phaed.simpleclans.ClanRequest;
import net.sacredlabyrinth.phaed.simpleclans.Request;
import net.sacredlabyrinth.phaed.simpleclans.War;
import net.sacredlabyrinth.phaed.simpleclans.events.ClanBalanceUpdateEvent;
import net.sacredlabyrinth.phaed.simpleclans.events.CreateClanEvent;
import net.sacredlabyrinth.phaed.simpleclans.events.DisbandClanEvent;
import net.sacredlabyrinth.phaed.simpleclans.events.PlayerJoinedClanEvent;
import net.sacredlabyrinth.phaed.simpleclans.events.PlayerKickedClanEvent;
import net.sacredlabyrinth.phaed.simpleclans.events.RequestEvent;
import net.sacredlabyrinth.phaed.simpleclans.events.TagChangeEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.metadata.MetadataValue;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plugin's jobs, run in the stand-in server as a server runs them.
 */
class CollectorPluginTest {
    /**
     * JUnit gives each test a new empty directory as the server folder, so a config.yml written by
     * one test never reaches another.
     */
    @TempDir Path folder;
    TestServer test;
    Clan red, blue, green;

    @BeforeEach
    void start() throws Exception {
        test = new TestServer(folder);
        red = test.clan("red", "Alice", "Bob");
        blue = test.clan("blue", "Carol");
        green = test.clan("green", "Dave");
        // Only red lists blue as a rival, and green is tied to neither clan; the kill-type
        // expectations below depend on exactly this setup.
        red.getRivals().add("blue");
    }

    @AfterEach
    void stop() throws Exception {
        // Disabling also stops the listener, so a test that swaps in a new TestServer must disable
        // the old one first, as the restart case does.
        test.disable();
    }

    Path config() {
        return folder.resolve("plugins/SCCollector/config.yml");
    }

    /** Enables the plugin, configured through the console command. */
    Map<String, Object> configured() throws Exception {
        test.enable();
        // A successful apply schedules a snapshot. Polling it here keeps the queue clear, so later
        // snapshot calls see only the sends the test itself triggers.
        test.command("ellerex config apply --endpoint " + test.endpoint() + " --api-key secret");
        return test.snapshot("secret");
    }

    static List<Object> field(List<Map<String, Object>> items, String key) {
        // Stream.toList keeps nulls, so an item without the key shows as null in the list instead
        // of shortening it.
        return items.stream().map(item -> item.get(key)).toList();
    }

    @Test
    void enableWaitsForConfiguration() throws Exception {
        test.enable();
        // With no config file, enabling is expected to write one, log that it waits, and answer
        // the ingest command with the not-configured message.
        assertTrue(Files.exists(config()));
        assertTrue(test.logged("Waiting for Ingest configuration"));
        assertEquals(List.of("SCCollector Ingest is not configured."), test.command("ellerex ingest"));
    }

    @Test
    void enableSchedulesAConfiguredPairAndLogsTheRefusalOfABadOne() throws Exception {
        Files.createDirectories(config().getParent());
        // The pair is written before enabling, so the first snapshot, with the three setup clans,
        // must come from enable alone; debug: true is what puts the payload in the log.
        Files.writeString(config(), "endpoint: " + test.endpoint() + "\napi-key: secret\ndebug: true\n");
        test.enable();
        assertEquals(3, list(test.snapshot("secret"), "clans").size());
        assertTrue(test.logged("[debug] Ingest payload: {"));

        test.disable();
        // The old listener was stopped by disable, so a new TestServer gives a live port; it
        // reuses the folder, so enable reads the config written next.
        test = new TestServer(folder);
        // A key with a space must be refused at enable, which only the log line shows, since no
        // command is run.
        Files.writeString(config(), "endpoint: " + test.endpoint() + "\napi-key: two words\n");
        test.enable();
        assertTrue(test.logged("API key must contain printable ASCII without spaces."));
    }

    @Test
    void configApplyRefusesBadInputAndSavesAGoodPairOnAFreshFeed() throws Exception {
        test.enable();
        // The bytes are read before the refused applies, so the check below proves neither refusal
        // touched the file.
        byte[] before = Files.readAllBytes(config());
        assertEquals(List.of("Use an HTTPS endpoint, or HTTP on loopback for local development."),
                test.command("ellerex config apply --endpoint http://example.com/ --api-key k"));
        // A non-ASCII key is refused with the key message, not the endpoint one.
        assertEquals(List.of("API key must contain printable ASCII without spaces."),
                test.command("ellerex config apply --endpoint https://example.com/ --api-key ключ"));
        assertArrayEquals(before, Files.readAllBytes(config()));

        assertEquals(List.of("SCCollector saved the Ingest configuration and scheduled a snapshot."),
                test.command("ellerex config apply --endpoint " + test.endpoint() + " --api-key secret"));
        String saved = Files.readString(config());
        assertTrue(saved.contains("endpoint: " + test.endpoint()) && saved.contains("api-key: secret"), saved);
        test.snapshot("secret");

        // The event is recorded under the first key, yet the snapshot after the key changes
        // carries an empty event list: applying a new pair starts a fresh feed.
        test.fire(new CreateClanEvent(red));
        test.command("ellerex config apply --endpoint " + test.endpoint() + " --api-key other");
        assertEquals(List.of(), list(test.snapshot("other"), "events"));
    }

    @Test
    void ingestPushesASnapshotNowOrSaysWhyNot() throws Exception {
        configured();
        // An incomplete gate makes the listener block after queuing the request, so the send stays
        // in flight and the next ingest command must report the busy message.
        test.gate = new CompletableFuture<>();
        test.ingest();
        assertEquals(List.of("SCCollector is already sending a snapshot."), test.command("ellerex ingest"));
        // Releasing the gate lets the held request get its answer; its snapshot was already queued
        // before the listener waited.
        test.gate.complete(null);
        Map<String, Object> snapshot = test.snapshot("secret");
        assertEquals(List.of("red", "blue", "green"), field(list(snapshot, "clans"), "externalId"));
        assertEquals(List.of("Alice", "Bob", "Carol", "Dave"), field(list(snapshot, "players"), "name"));

        // A null clan in the manager makes collection fail, and the command must report that
        // instead of sending.
        test.simpleClans.getClanManager().getClans().add(null);
        assertEquals(List.of("SCCollector could not collect a snapshot; see the server log."), test.ingest());
    }

    @Test
    void deliveryDropsAcceptedEventsAndKeepsRefusedOnes() throws Exception {
        configured();
        test.fire(new CreateClanEvent(red));
        // The event is accepted with 202, so it is expected once and then gone from the next
        // snapshot.
        test.ingest();
        assertEquals(List.of("clan.created"), field(list(test.snapshot("secret"), "events"), "type"));
        test.ingest();
        assertEquals(List.of(), list(test.snapshot("secret"), "events"));

        // A 500 status fails delivery even though the body still says accepted, so the event must
        // stay queued, here and through a second failed send.
        test.status = 500;
        test.fire(new DisbandClanEvent(red));
        test.ingest();
        assertEquals(List.of("clan.disbanded"), field(list(test.snapshot("secret"), "events"), "type"));
        assertTrue(test.logged("Snapshot delivery failed (Ingest returned HTTP 500)"));
        test.ingest();
        assertEquals(List.of("clan.disbanded"), field(list(test.snapshot("secret"), "events"), "type"));
    }

    @Test
    void handlersRecordEventsIntoTheFeed() throws Exception {
        configured();
        // The second red member is the one who joins and is then kicked; index 1 below is that
        // kick.
        ClanPlayer bob = red.getMembers().get(1), alice = red.getMembers().get(0);
        test.fire(new PlayerJoinedClanEvent(red, bob));
        test.fire(new PlayerKickedClanEvent(red, bob));
        test.fire(new DisbandClanEvent(green));
        // Expected to record nothing: the LOADING cause is left out, and so is the next update,
        // where the balance stays at 100.
        test.fire(new ClanBalanceUpdateEvent(red, 0, 100, ClanBalanceUpdateEvent.Cause.LOADING));
        test.fire(new ClanBalanceUpdateEvent(red, 100, 100, ClanBalanceUpdateEvent.Cause.COMMAND));
        // This is the only balance event. Its amount is the difference, 150 minus 100, read back
        // as 50.0 because the parsed JSON gives numbers as doubles.
        test.fire(new ClanBalanceUpdateEvent(red, 100, 150, ClanBalanceUpdateEvent.Cause.COMMAND));
        // Only the request held in the request manager is expected as a pending invite; neither
        // request event adds to the event list.
        Request held = new Request(ClanRequest.INVITE, "Erin", red, alice);
        test.simpleClans.getRequestManager().addRequest(held);
        test.fire(new RequestEvent(held));
        test.fire(new RequestEvent(new Request(ClanRequest.INVITE, "Frank", red, alice)));
        Player killer = player(alice);
        // The killer is in red. A red victim gives ally, a blue one rival, a green one neutral and
        // a player in no clan civilian. The player with NPC metadata gives no event, so five
        // deaths yield four kills, in death order.
        for (Player victim : List.of(player(bob), player(blue.getMembers().get(0)),
                player(green.getMembers().get(0)), new Player(UUID.randomUUID(), "Erin"), npc())) {
            victim.setKiller(killer);
            test.fire(new PlayerDeathEvent(victim));
        }
        // Both steps run in one scheduler task: handlers see the event while the old tag is still
        // set, and the tag changes right after, before the snapshot.
        test.run(() -> {
            test.server.getPluginManager().callEvent(new TagChangeEvent(blue));
            blue.tag = "navy";
        });
        test.ingest();

        Map<String, Object> snapshot = test.snapshot("secret");
        List<Map<String, Object>> events = list(snapshot, "events");
        assertEquals(List.of("player.joinedClan", "player.leftClan", "clan.disbanded", "clan.balanceChanged",
                "player.pvpKill", "player.pvpKill", "player.pvpKill", "player.pvpKill", "clan.tagChanged",
                "clan.verified"),
                field(events, "type"));
        assertEquals("Bob", events.get(1).get("playerName"));
        assertEquals(50.0, events.get(3).get("amount"));
        assertEquals(List.of("ally", "rival", "neutral", "civilian"), field(events.subList(4, 8), "killType"));
        // The new tag reads as a new verified clan.
        assertEquals("navy", events.get(8).get("newClanExternalId"));
        assertEquals(List.of("Erin"), field(list(snapshot, "pendingInvites"), "playerName"));
    }

    @Test
    void capturesReportVerificationAndWarChanges() throws Exception {
        configured();
        // One casualty on blue's side, so the war is expected to report red 0 and blue 1.
        War war = new War(red, blue);
        war.addCasualty(blue);
        test.run(() -> {
            blue.verified = false;
            red.getWarringClans().add(blue);
            blue.getWarringClans().add(red);
            test.simpleClans.getProtectionManager().getWars().add(war);
        });
        test.ingest();
        Map<String, Object> snapshot = test.snapshot("secret");
        // blue was verified at setup, so clearing the flag yields clan.unverified. Both warring
        // lists now name each other, which gives a single war.started.
        assertEquals(List.of("clan.unverified", "war.started"), field(list(snapshot, "events"), "type"));
        // The war lists blue before red, though it was built with red first.
        assertEquals(List.of(Map.of("clanExternalIds", List.of("blue", "red"),
                "casualties", Map.of("red", 0.0, "blue", 1.0))), list(snapshot, "wars"));

        // The War object stays in the protection manager, yet clearing the warring lists is
        // expected to give war.ended; re-verifying blue gives clan.verified.
        test.run(() -> {
            blue.verified = true;
            red.getWarringClans().clear();
            blue.getWarringClans().clear();
        });
        test.ingest();
        assertEquals(List.of("clan.verified", "war.ended"), field(list(test.snapshot("secret"), "events"), "type"));
    }

    static Player player(ClanPlayer member) {
        // Same UUID and name as the clan member, which is what ties each death to that member's
        // clan in the expectations above.
        return new Player(member.getUniqueId(), member.getName());
    }

    static Player npc() {
        // Metadata NPC set to true marks the one victim whose death the test expects to yield no
        // kill event.
        Player npc = new Player(UUID.randomUUID(), "Guard");
        npc.setMetadata("NPC", new MetadataValue(true));
        return npc;
    }
}
