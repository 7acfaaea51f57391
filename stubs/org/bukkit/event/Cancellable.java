/* Stand-in for the game server API's Cancellable: an event that can be cancelled. */
package org.bukkit.event;

public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
