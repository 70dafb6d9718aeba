/*
 * Carries a clan's old and new balance and the cause of the change.
 */
package net.sacredlabyrinth.phaed.simpleclans.events;

import net.sacredlabyrinth.phaed.simpleclans.Clan;

/**
 * Stand-in for the SimpleClans event of a clan balance change, with its cause.
 */
public final class ClanBalanceUpdateEvent extends ClanEvent {
    public enum Cause { LOADING, COMMAND }

    private final double balance;
    private final double newBalance;
    private final Cause cause;

    public ClanBalanceUpdateEvent(Clan clan, double balance, double newBalance, Cause cause) {
        super(clan);
        this.balance = balance;
        this.newBalance = newBalance;
        this.cause = cause;
    }

    public double getBalance() {
        return balance;
    }

    public double getNewBalance() {
        return newBalance;
    }

    public Cause getCause() {
        return cause;
    }
}
