/* Stand-in for the game server API's EventPriority: handlers are called from LOWEST to MONITOR. */
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
