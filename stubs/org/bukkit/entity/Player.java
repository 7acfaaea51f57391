/* Stand-in for the game server API's Player. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {

    UUID getUniqueId();

    World getWorld();

    void kickPlayer(String message);
}
