/* Stand-in for the game server API's CommandSender: a player or the console. */
package org.bukkit.command;

import net.md_5.bungee.api.chat.BaseComponent;

public interface CommandSender {

    String getName();

    void sendMessage(String message);

    boolean hasPermission(String name);

    Spigot spigot();

    /** Sends chat components. */
    interface Spigot {

        void sendMessage(BaseComponent... components);
    }
}
