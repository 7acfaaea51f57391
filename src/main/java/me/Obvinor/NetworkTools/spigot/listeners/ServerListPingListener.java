/*
 * Rewrites a server list ping reply in place, setting the MOTD from configuration (with a
 * maintenance variant) and replacing the player hover list. It is a plain static method called
 * with the ping, not a registered Bukkit listener. All checks read the shared module list and
 * maintenance flag.
 */
package me.Obvinor.NetworkTools.spigot.listeners;

import com.comphenix.protocol.wrappers.WrappedGameProfile;
import com.comphenix.protocol.wrappers.WrappedServerPing;

import java.util.ArrayList;
import java.util.UUID;

import me.Obvinor.NetworkTools.spigot.NetworkToolsSpigot;

import org.bukkit.Bukkit;

public class ServerListPingListener {

    public static void handlePing(WrappedServerPing ping) {
        //MOTD module
        if(NetworkToolsSpigot.modules.contains("motd")) {
            // During maintenance the normal MOTD is never set, so if maintenance-motd is also off,
            // the MOTD is left as received.
            if(NetworkToolsSpigot.maintenance && NetworkToolsSpigot.modules.contains("maintenance-mode")) {
                if(NetworkToolsSpigot.modules.contains("maintenance-motd")) {
                    // Configured lines are joined with newlines into one MOTD string before colour
                    // codes are applied.
                    ping.setMotD(NetworkToolsSpigot.color(String.join("\n", NetworkToolsSpigot.configuration.getStringList("modules.maintenance-mode.maintenance-motd.message"))));
                } if (NetworkToolsSpigot.modules.contains("maintenance-version")) {
                    // This check is separate from the maintenance-motd one, so either, both or
                    // neither may apply.
                    ping.setVersionName("Maintenance");
                    ping.setVersionProtocol(1);
                }
            }else {
                ping.setMotD(NetworkToolsSpigot.color(String.join("\n", NetworkToolsSpigot.configuration.getStringList("modules.motd.message"))));
            }
        }

        //Static player list hover module
        if(NetworkToolsSpigot.modules.contains("playerlist-hover")) {
            ArrayList<WrappedGameProfile> gameProfiles = new ArrayList<>();
            // Each configured line becomes one fake profile with a random UUID, and the list
            // replaces the whole sample; for example "{ONLINE}/{MAX}" with 3 of 20 online gives
            // "3/20".
            for(String string : NetworkToolsSpigot.configuration.getStringList("modules.playerlist-hover.message")) {
                // The braces are escaped because replaceAll treats its first argument as a regular
                // expression.
                string = string.replaceAll("\\{ONLINE}", String.valueOf(Bukkit.getServer().getOnlinePlayers().size()));
                string = string.replaceAll("\\{MAX}", String.valueOf(Bukkit.getServer().getMaxPlayers()));
                gameProfiles.add(new WrappedGameProfile(UUID.randomUUID(), NetworkToolsSpigot.color(string)));
            }
            ping.setPlayers(gameProfiles);
        }
    }
}
