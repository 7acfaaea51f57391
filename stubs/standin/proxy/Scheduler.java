/*
 * Stand-in for the proxy's TaskScheduler: plug-in tasks run on one scheduler thread after their
 * delay (and then every period), until cancelled; tasks due at the same time run in order.
 */
package standin.proxy;

import java.util.Map;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

final class Scheduler implements TaskScheduler {

    final ScheduledExecutorService pool = Executors.newSingleThreadScheduledExecutor();
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final Logger logger;

    Scheduler(Logger logger) {
        this.logger = logger;
    }

    private final class Task implements ScheduledTask {
        final int id = ids.incrementAndGet();
        final Plugin owner;
        final Runnable task;
        volatile Future<?> future;

        Task(Plugin owner, Runnable task) {
            this.owner = owner;
            this.task = task;
        }

        public int getId() {
            return id;
        }

        public Plugin getOwner() {
            return owner;
        }

        public Runnable getTask() {
            return task;
        }

        public void cancel() {
            tasks.remove(id);
            Future<?> f = future;
            if (f != null) {
                f.cancel(false);
            }
        }
    }

    @Override
    public ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
        Task t = new Task(owner, task);
        tasks.put(t.id, t);
        Runnable run = () -> {
            if (!tasks.containsKey(t.id)) {
                throw new CancellationException(); // ends a repeating task cancelled before its future was set
            }
            try {
                task.run();
            } catch (Throwable e) {
                logger.log(Level.SEVERE, "Task " + t.id + " threw an exception", e);
            }
            if (period <= 0) {
                tasks.remove(t.id);
            }
        };
        t.future = period > 0 ? pool.scheduleAtFixedRate(run, delay, period, unit) : pool.schedule(run, delay, unit);
        return t;
    }

    @Override
    public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) {
        return schedule(owner, task, delay, 0, unit);
    }

    @Override
    public ScheduledTask runAsync(Plugin owner, Runnable task) {
        return schedule(owner, task, 0, TimeUnit.MILLISECONDS);
    }

    @Override
    public void cancel(int id) {
        Task t = tasks.get(id);
        if (t != null) {
            t.cancel();
        }
    }

    @Override
    public void cancel(ScheduledTask task) {
        task.cancel();
    }

    @Override
    public int cancel(Plugin owner) {
        int n = 0;
        for (Task t : tasks.values()) {
            if (t.owner == owner) {
                t.cancel();
                n++;
            }
        }
        return n;
    }

    @Override
    public Unsafe unsafe() {
        throw new UnsupportedOperationException();
    }
}
