/* Stand-in for the game server API's PlayerQuitEvent: a player is leaving (still online while it is handled). */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {

    public PlayerQuitEvent(Player player) {
        super(player);
    }
}
