/* Stand-in for the game server API's Plugin. */
package org.bukkit.plugin;

public interface Plugin {

    String getName();

    boolean isEnabled();
}
