package net.sacredlabyrinth.phaed.simpleclans;

/**
 * Stand-in for the kinds of SimpleClans requests.
 */
public enum ClanRequest {
    INVITE
}
