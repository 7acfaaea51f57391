/*
 * Stand-in for the proxy's TaskScheduler: a plug-in task runs once on the scheduler thread after
 * its delay; tasks due at the same time run in order. Only that form is called by the plug-in.
 */
package standin.proxy;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

final class Scheduler implements TaskScheduler {

    /**
     * All tasks share this one thread, so they run one at a time in due order; BungeeCord runs
     * each scheduled task on the owning plug-in's thread pool, where tasks can overlap.
     */
    final ScheduledExecutorService pool = Executors.newSingleThreadScheduledExecutor();
    private final AtomicInteger ids = new AtomicInteger();
    private final Logger logger;

    Scheduler(Logger logger) {
        this.logger = logger;
    }

    @Override
    public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) {
        int id = ids.incrementAndGet();
        Future<?> future = pool.schedule(() -> {
            try {
                task.run();
            } catch (Throwable e) {
                logger.log(Level.SEVERE, "Task " + id + " threw an exception", e);
            }
        }, delay, unit);
        return StandInProxy.impl(ScheduledTask.class, "task " + id, (p, m, a) -> switch (m.getName()) {
            case "getId" -> id;
            case "getOwner" -> owner;
            case "getTask" -> task;
            case "cancel" -> future.cancel(false);
            default -> throw new UnsupportedOperationException(m.toString());
        });
    }

    // Not called by the plug-in.
    @Override public ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) { throw new UnsupportedOperationException(); }
    @Override public ScheduledTask runAsync(Plugin owner, Runnable task) { throw new UnsupportedOperationException(); }
    @Override public void cancel(int id) { throw new UnsupportedOperationException(); }
    @Override public void cancel(ScheduledTask task) { throw new UnsupportedOperationException(); }
    @Override public int cancel(Plugin owner) { throw new UnsupportedOperationException(); }
    @Override public Unsafe unsafe() { throw new UnsupportedOperationException(); }
}
