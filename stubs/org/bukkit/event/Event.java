/* Stand-in for the game server API's Event: the base of what listeners receive. */
package org.bukkit.event;

public abstract class Event {
}
