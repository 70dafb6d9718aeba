/*
 * Builds one JSON-ready map of clan-plugin state per call, covering players, clans, online
 * players, wars, pending invites, optional land claims and events. Clans are gathered first and
 * keyed by tag, so every later section drops references to clans outside that set. Player records
 * come next and are then merged with live online players. Clan membership is read back from the
 * player records, so members and players always agree. The last capture's verified clans and
 * active wars are kept between calls, and recordChanges diffs against them to record feed events
 * before the feed batch is added.
 */
package ellerex.collector;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.sacredlabyrinth.phaed.simpleclans.Clan;
import net.sacredlabyrinth.phaed.simpleclans.Request;
import net.sacredlabyrinth.phaed.simpleclans.SimpleClans;

import org.bukkit.Bukkit;

final class Snapshot {
    private final SimpleClans simpleClans;
    private final Feed feed;
    /**
     * Tags of clans verified at the previous capture; null until the first capture, which makes
     * recordChanges skip diffing that time.
     */
    private Set<String> verified;
    /**
     * Sorted tag pairs of wars active at the previous capture, replaced together with verified.
     */
    private Set<List<String>> activeWars;

    Snapshot(SimpleClans simpleClans, Feed feed) {
        this.simpleClans = simpleClans;
        this.feed = feed;
    }

    /**
     * The caller's events list is appended to and placed into the result as is; serverId must not
     * be null, since isEmpty is called on it.
     */
    Map<String, Object> capture(
        String serverId, boolean collectClaims, Iterable<Request> pendingInvites,
        List<Map<String, Object>> events
    ) {
        var takenAt = Instant.now().toString();
        var players = new LinkedHashMap<UUID, Map<String, Object>>();
        var clans = new ArrayList<Map<String, Object>>();
        var online = new ArrayList<Map<String, Object>>();
        var wars = new ArrayList<Map<String, Object>>();
        var invites = new ArrayList<Map<String, Object>>();
        var claims = new ArrayList<Map<String, Object>>();
        var verifiedNow = new HashSet<String>();
        var warsNow = new HashSet<List<String>>();
        // A later clan with a duplicate tag replaces the earlier one.
        var knownClans = new LinkedHashMap<String, Clan>();
        for (var clan : simpleClans.getClanManager().getClans()) {
            knownClans.put(id(clan), clan);
        }

        for (var player : simpleClans.getClanManager().getAllClanPlayers()) {
            // Players without a UUID or a non-empty name are left out of every section.
            if (player.getUniqueId() == null
                || player.getName() == null || player.getName().isEmpty()) {
                continue;
            }
            var clan = player.getClan();
            // The clan counts only if its tag is in knownClans; otherwise role, joinedClanAt and
            // rank are null and verified is false.
            var clanId = clan == null || !knownClans.containsKey(id(clan)) ? null : id(clan);
            players.put(player.getUniqueId(), object(
                "uuid", player.getUniqueId().toString(),
                "name", player.getName(),
                "clanExternalId", clanId,
                "role", clanId == null ? null : (player.isLeader() ? "leader" : "member"),
                "verified", clanId != null && player.isTrusted(),
                "joinedClanAt", clanId == null ? null : timestamp(player.getJoinDate()),
                "rank", clanId == null ? null : player.getRankDisplayName(),
                "lastSeenAt", timestamp(player.getLastSeen()),
                "pastClanExternalIds", new ArrayList<>(player.getPastClans()),
                "kills", player.getTotalKills(),
                "deaths", player.getDeaths(),
                "kdr", finite(player.getKDR()),
                "killsByType", object(
                    "ally", player.getAllyKills(),
                    "rival", player.getRivalKills(),
                    "civilian", player.getCivilianKills(),
                    "neutral", player.getNeutralKills()
                )
            ));
        }
        // Online players are merged into the map built above, so their live name overrides the
        // stored one.
        for (var player : Bukkit.getOnlinePlayers()) {
            var uuid = player.getUniqueId();
            var stats = players.get(uuid);
            // NPCs and vanished players are not listed as online
            if (player.hasMetadata("NPC")
                || player.getMetadata("vanished").stream().anyMatch(value -> value.asBoolean())) {
                continue;
            }
            // An online player with no clan record still gets a player entry, holding only uuid
            // and name.
            if (stats == null) {
                stats = object("uuid", uuid.toString(), "name", player.getName());
                players.put(uuid, stats);
            } else {
                stats.put("name", player.getName());
            }
            online.add(object(
                "uuid", uuid.toString(),
                "name", player.getName(),
                "clanExternalId", stats.get("clanExternalId")
            ));
        }

        for (var clan : knownClans.values()) {
            var members = new ArrayList<String>();
            // Members are kept only if their player record points back to this clan, so skipped
            // players and members whose clan resolved elsewhere are excluded.
            for (var member : clan.getMembers()) {
                var player = players.get(member.getUniqueId());
                if (player != null && id(clan).equals(player.get("clanExternalId"))) {
                    members.add(member.getUniqueId().toString());
                }
            }
            var clanData = object(
                "externalId", id(clan),
                "tag", clan.getTag(),
                "name", clan.getName(),
                "description", clan.getDescription(),
                "verified", clan.isVerified(),
                "permanent", clan.isPermanent(),
                "memberExternalIds", members,
                "foundedAt", timestamp(clan.getFounded()),
                "colorTag", clan.getColorTag(),
                "kdr", finite(clan.getTotalKDR()),
                "deaths", clan.getTotalDeaths(),
                "kills", clan.getTotalKills(),
                "allyExternalIds", new ArrayList<>(clan.getAllies()),
                "rivalExternalIds", new ArrayList<>(clan.getRivals())
            );
            // A non-finite balance is omitted entirely, while a non-finite kdr is written as null.
            var balance = clan.getBalance();
            if (Double.isFinite(balance)) {
                clanData.put("balance", balance);
            }
            clans.add(clanData);
            if (clan.isVerified()) {
                verifiedNow.add(id(clan));
            }

            // Self-wars, null opponents and opponents outside knownClans are ignored.
            for (var opponent : clan.getWarringClans()) {
                if (opponent == null || id(clan).equals(id(opponent))
                    || !knownClans.containsKey(id(opponent))) {
                    continue;
                }
                // Sorted so a war is reported once, whichever side lists it
                var pair = Arrays.asList(id(clan), id(opponent));
                pair.sort(String::compareTo);
                // If A lists B and B lists A, both give [A, B], so the second add returns false
                // and only one entry is written. Casualties come from whichever side is processed
                // first, and are null if no war object is found.
                if (warsNow.add(pair)) {
                    var war = simpleClans.getProtectionManager().getWar(clan, opponent);
                    wars.add(object(
                        "clanExternalIds", pair,
                        "casualties", war == null ? null : object(
                            id(clan), war.getCasualties(clan),
                            id(opponent), war.getCasualties(opponent)
                        )
                    ));
                }
            }

            // Claims are looked up through the filtered member list, so lands held by excluded
            // members are not reported.
            if (collectClaims) {
                collectClaims(members, id(clan), claims);
            }
        }
        // Invites to clans outside knownClans are dropped. inviterUuid is stored as a UUID object,
        // not a string.
        for (var invite : pendingInvites) {
            var clanId = id(invite.getClan());
            if (knownClans.containsKey(clanId)) {
                invites.add(object(
                    "clanExternalId", clanId,
                    "playerName", invite.getTarget(),
                    "inviterUuid", invite.getRequester().getUniqueId()
                ));
            }
        }

        // Change events are recorded before feed.batch() is read.
        recordChanges(knownClans.keySet(), verifiedNow, warsNow);
        events.addAll(feed.batch());
        var dashboard = object(
            "onlinePlayers", online,
            "wars", wars,
            "pendingInvites", invites,
            "events", events
        );
        if (collectClaims) {
            dashboard.put("claims", claims);
        }
        var result = object(
            "takenAt", takenAt,
            "clans", clans,
            "players", new ArrayList<>(players.values()),
            "extensions", object("scCollectorV1", dashboard)
        );
        // serverId is omitted when empty.
        if (!serverId.isEmpty()) {
            result.put("serverId", serverId);
        }
        return result;
    }

    private void collectClaims(
        List<String> members, String clanId, List<Map<String, Object>> claims
    ) {
        // Land ids are de-duplicated per world within one clan, so a land returned for two members
        // appears once. The same id can still appear again under another world or clan.
        for (var world : Bukkit.getWorlds()) {
            var ids = new HashSet<String>();
            for (var member : members) {
                var player = Bukkit.getOfflinePlayer(UUID.fromString(member));
                for (var land : simpleClans.getProtectionManager().getLandsOf(player, world)) {
                    if (ids.add(land.getId())) {
                        claims.add(object(
                            "id", land.getId(),
                            "worldUuid", world.getUID().toString(),
                            "clanExternalId", clanId
                        ));
                    }
                }
            }
        }
    }

    // Compares against the previous snapshot and records verification and war changes
    private void recordChanges(
        Set<String> clans, Set<String> verifiedNow, Set<List<String>> warsNow
    ) {
        // On the first call nothing is compared and only the baseline is stored. Verification is
        // checked only for clans present now, so a removed clan produces no event. Example: the
        // previous wars {[A,B]} and the current wars {[B,C]} record war.started for [B,C] and
        // war.ended for [A,B].
        if (verified != null) {
            for (var id : clans) {
                if (verified.contains(id) != verifiedNow.contains(id)) {
                    feed.record(
                        verifiedNow.contains(id) ? "clan.verified" : "clan.unverified",
                        "clanExternalId", id
                    );
                }
            }
            for (var pair : warsNow) {
                if (!activeWars.contains(pair)) {
                    feed.record("war.started", "clanExternalIds", pair);
                }
            }
            for (var pair : activeWars) {
                if (!warsNow.contains(pair)) {
                    feed.record("war.ended", "clanExternalIds", pair);
                }
            }
        }
        // The baseline is replaced only after diffing, so the next capture compares against this
        // one.
        verified = verifiedNow;
        activeWars = warsNow;
    }

    /**
     * The clan tag serves as the external id everywhere in the output.
     */
    static String id(Clan clan) {
        return clan.getTag();
    }

    /**
     * NaN and infinities become null, since JSON numbers cannot represent them.
     */
    static Double finite(double value) {
        return Double.isFinite(value) ? value : null;
    }

    /**
     * Zero or negative means no time, so it yields null. For example, 1000 yields the ISO-8601
     * instant one second after the epoch.
     */
    private static String timestamp(long millis) {
        return millis > 0 ? Instant.ofEpochMilli(millis).toString() : null;
    }

    // Builds an ordered map from alternating key/value arguments
    static Map<String, Object> object(Object... fields) {
        var result = new LinkedHashMap<String, Object>();
        // Keys must be Strings, or a ClassCastException is thrown. An odd argument count throws
        // ArrayIndexOutOfBoundsException. A repeated key keeps its last value.
        for (int i = 0; i < fields.length; i += 2) {
            result.put((String) fields[i], fields[i + 1]);
        }
        return result;
    }
}
