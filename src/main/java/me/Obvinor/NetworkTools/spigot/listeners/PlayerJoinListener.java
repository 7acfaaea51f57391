/*
 * Runs on each join: it records the join for playtime, kicks players without the bypass permission
 * while maintenance mode is on, and for staff players queues a join notice to all online staff.
 * Both that notice and the update notice are scheduled 20 ticks later on the main thread. The
 * update notice reaches only joining staff, and only while the shared update flag is set.
 */
package me.Obvinor.NetworkTools.spigot.listeners;

import me.Obvinor.NetworkTools.spigot.MySQL.Playtime;
import me.Obvinor.NetworkTools.spigot.NetworkToolsSpigot;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoinListener implements Listener {

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player player = e.getPlayer();

        // Recorded before the maintenance check, so a player who is then kicked still has a join
        // logged.
        Playtime.playerJoin(player.getUniqueId());

        //Maintenance mode module
        if(!player.hasPermission("networktools.maintenance.bypass")) {
            // Both the runtime flag and the module must be on; the return keeps a kicked player
            // from triggering any notice.
            if(NetworkToolsSpigot.maintenance && NetworkToolsSpigot.modules.contains("maintenance-mode")) {
                player.kickPlayer(NetworkToolsSpigot.color("&cThe server is currently in maintenance mode!"));
                return;
            }
        }

        //Notify module
        if(!player.hasPermission("networktools.staff")) return; //Doesn't have permission
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(NetworkToolsSpigot.plugin, () -> {
            String msg = NetworkToolsSpigot.messages.getString("prefix") + NetworkToolsSpigot.format(player, "staff-server-join");
            // The joining staff player is online too, so they also receive their own notice.
            if (Bukkit.getServer().getOnlinePlayers().size() > 0) {
                for (Player p : Bukkit.getServer().getOnlinePlayers()) {
                    if (p.hasPermission("networktools.staff")) {
                        p.sendMessage(NetworkToolsSpigot.color(msg));
                    }
                }
            }
        }, 20);

        //Update message
        if(NetworkToolsSpigot.update) {
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(NetworkToolsSpigot.plugin, () -> {
                player.sendMessage(NetworkToolsSpigot.color("&3[NetworkTools] &bUpdate available!"));
                player.sendMessage(NetworkToolsSpigot.color("&3[NetworkTools] &bDownload it here:"));
                player.sendMessage(NetworkToolsSpigot.color("&3[NetworkTools] &bhttps://www.spigotmc.org/resources/97819/"));
            }, 20);
        }
    }
}
