/* Stand-in for the game server API's BukkitScheduler: runs tasks on the main thread after a delay in ticks. */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {

    int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay);
}
