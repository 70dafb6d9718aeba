/*
 * Calls Snapshot.capture directly on the SimpleClans data a TestServer holds, without enabling the
 * plugin. Each capture gets a new Feed and a new empty list as its last argument, so these tests
 * cover only the collected state. They check which players, members, invites, wars, balances,
 * claims and server id get reported.
 */
package ellerex.collector;

import static ellerex.collector.CollectorPluginTest.field;
import static ellerex.collector.TestServer.list;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.sacredlabyrinth.phaed.simpleclans.Clan;
import net.sacredlabyrinth.phaed.simpleclans.ClanPlayer;
import net.sacredlabyrinth.phaed.simpleclans.ClanRequest;
import net.sacredlabyrinth.phaed.simpleclans.Land;
import net.sacredlabyrinth.phaed.simpleclans.Request;

import org.bukkit.World;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SnapshotTest {
    @TempDir Path folder;
    TestServer test;
    Clan red, blue;
    ClanPlayer alice, bob, dan;

    @BeforeEach
    void start() throws Exception {
        test = new TestServer(folder);
        red = test.clan("red", "Alice", "Bob", "Dan");
        blue = test.clan("blue", "Carol");
        alice = red.getMembers().get(0);
        bob = red.getMembers().get(1);
        dan = red.getMembers().get(2);
    }

    @AfterEach
    void stop() {
        // The plugin is never enabled here, so only the listener needs stopping.
        test.ingest.stop(0);
    }

    Map<String, Object> capture(String serverId, boolean collectClaims, Request... invites) {
        return new Snapshot(test.simpleClans, new Feed()).capture(serverId, collectClaims, List.of(invites),
                new ArrayList<>());
    }

    @Test
    void leavesOutPlayersWithoutIdOrNameAndMembersListedElsewhere() {
        // One player has no UUID and one has an empty name. Both are in red and in the manager's
        // player list, and neither may appear among the players.
        for (ClanPlayer incomplete : List.of(new ClanPlayer(null, "Ghost"), new ClanPlayer(UUID.randomUUID(), ""))) {
            red.addMember(incomplete);
            test.simpleClans.getClanManager().getAllClanPlayers().add(incomplete);
        }
        // bob's clan now points at blue while he stays in red's member list. He is still reported
        // as a player but is left out of red's member ids.
        bob.clan = blue;
        Map<String, Object> snapshot = capture("", false);
        assertEquals(List.of("Alice", "Bob", "Dan", "Carol"), field(list(snapshot, "players"), "name"));
        assertEquals(List.of(alice.getUniqueId().toString(), dan.getUniqueId().toString()),
                list(snapshot, "clans").get(0).get("memberExternalIds"));
    }

    @Test
    void reportsInvitesToKnownClansWarsOnceAndFiniteBalancesOnly() {
        // The war is named from both sides but must be reported once.
        red.getWarringClans().add(blue);
        blue.getWarringClans().add(red);
        // A NaN balance is left out, so blue, at index 1, has no balance key.
        blue.balance = Double.NaN;
        Map<String, Object> snapshot = capture("", false,
                new Request(ClanRequest.INVITE, "Erin", red, alice),
                new Request(ClanRequest.INVITE, "Frank", new Clan("gone", "Gone"), alice));
        assertEquals(List.of("Erin"), field(list(snapshot, "pendingInvites"), "playerName"));
        assertEquals(1, list(snapshot, "wars").size());
        assertFalse(list(snapshot, "clans").get(1).containsKey("balance"));
    }

    @Test
    void deduplicatesClaimsPerWorldAndSetsServerIdOnlyWhenGiven() {
        World other = new World(UUID.randomUUID());
        test.server.getWorlds().add(other);
        var lands = test.simpleClans.getProtectionManager().getLands();
        // Two lands share the id home in the first world and a third has it in the other world.
        // One claim per world remains, in world order.
        lands.add(new Land("home", alice.getUniqueId(), test.world.getUID()));
        lands.add(new Land("home", dan.getUniqueId(), test.world.getUID()));
        lands.add(new Land("home", alice.getUniqueId(), other.getUID()));
        Map<String, Object> snapshot = capture("survival", true);
        assertEquals(List.of(test.world.getUID().toString(), other.getUID().toString()),
                field(list(snapshot, "claims"), "worldUuid"));
        assertEquals("survival", snapshot.get("serverId"));
        // An empty server id leaves the key out entirely.
        assertFalse(capture("", true).containsKey("serverId"));
    }
}
