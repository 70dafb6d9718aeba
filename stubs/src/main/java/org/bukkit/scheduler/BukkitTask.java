package org.bukkit.scheduler;

import java.util.concurrent.Future;

/**
 * Stand-in for a task that BukkitScheduler runs.
 */
public final class BukkitTask {
    private final Future<?> future;

    BukkitTask(Future<?> future) {
        this.future = future;
    }

    public void cancel() {
        future.cancel(false);
    }
}
