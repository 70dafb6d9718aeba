package org.bukkit.scheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's scheduler: one server thread on which a tick lasts 50 ms, and other
 * threads for asynchronous tasks.
 */
public final class BukkitScheduler {
    private static final long TICK_MILLIS = 50;
    private final ScheduledExecutorService serverThread = Executors.newSingleThreadScheduledExecutor(
            task -> daemon(task, "Server thread"));
    private final ExecutorService asyncThreads = Executors.newCachedThreadPool(
            task -> daemon(task, "Async task"));

    /** Runs the task on the server thread at the next tick. */
    public BukkitTask runTask(JavaPlugin plugin, Runnable task) {
        // The plugin is ignored; Bukkit refuses a task for a disabled plugin.
        return new BukkitTask(serverThread.schedule(logged(task), TICK_MILLIS, TimeUnit.MILLISECONDS));
    }

    /** Runs the task on the server thread after delay ticks, then every period ticks. */
    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        return new BukkitTask(serverThread.scheduleAtFixedRate(logged(task), delay * TICK_MILLIS,
                period * TICK_MILLIS, TimeUnit.MILLISECONDS));
    }

    public BukkitTask runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        return new BukkitTask(asyncThreads.submit(logged(task)));
    }

    /** Runs the call on the server thread at the next tick; the future holds its result. */
    public <T> Future<T> callSyncMethod(JavaPlugin plugin, Callable<T> call) {
        return serverThread.schedule(call, TICK_MILLIS, TimeUnit.MILLISECONDS);
    }

    // A failing task is logged, as the server does, and a timer keeps running.
    private static Runnable logged(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (RuntimeException failure) {
                Logger.getLogger("Server").log(Level.SEVERE, "Task failed", failure);
            }
        };
    }

    private static Thread daemon(Runnable task, String name) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        return thread;
    }
}
