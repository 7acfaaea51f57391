/* Stand-in for the game server API's World: known by its name. */
package org.bukkit;

public interface World {

    String getName();
}
