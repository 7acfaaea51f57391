/*
 * After login, starts playtime tracking for the player, disconnects players without the bypass
 * permission while maintenance is active, and, for networktools.staff holders, schedules two tasks
 * one second later. The first announces the join to every online staff holder using the
 * staff-server-join format. The second, only when NetworkToolsBungee.update is set, sends the
 * joining player three update notice lines.
 */
package me.Obvinor.NetworkTools.bungee.listeners;

import java.util.concurrent.TimeUnit;

import me.Obvinor.NetworkTools.bungee.MySQL.Playtime;
import me.Obvinor.NetworkTools.bungee.NetworkToolsBungee;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class PostLoginListener implements Listener {

    @EventHandler
    public void onJoin(PostLoginEvent e) {
        ProxiedPlayer player = e.getPlayer();
        // The join is recorded before the maintenance check, so it is recorded even for players
        // who are disconnected just below.
        Playtime.playerJoin(player.getUniqueId());
        if(!player.hasPermission("networktools.maintenance.bypass")) {
            // A kick requires both the maintenance flag and the module. A kicked player is not
            // announced.
            if (NetworkToolsBungee.maintenance && NetworkToolsBungee.modules.contains("maintenance-mode")) {
                player.disconnect(NetworkToolsBungee.color("&cThe server is currently in maintenance mode!"));
                return;
            }
        }
        if(!player.hasPermission("networktools.staff"))
            return;
        // The message is built inside the task, so format sees the player as they are one second
        // after login; the joining staff member is among the recipients.
        ProxyServer.getInstance().getScheduler().schedule(NetworkToolsBungee.plugin, () -> {
            String msg = NetworkToolsBungee.messages.getString("prefix") + NetworkToolsBungee.format(player, "staff-server-join");
            if(ProxyServer.getInstance().getPlayers().size() <= 0)
                return;
            for(ProxiedPlayer p : ProxyServer.getInstance().getPlayers()) {
                if(p.hasPermission("networktools.staff")) {
                    p.sendMessage(NetworkToolsBungee.color(msg));
                }
            }
        }, 1L, TimeUnit.SECONDS);
        // Only staff reach this point, so only they see the update notice, and the flag is read at
        // login rather than when the task runs.
        if(NetworkToolsBungee.update) {
            ProxyServer.getInstance().getScheduler().schedule(NetworkToolsBungee.plugin, () -> {
                player.sendMessage(NetworkToolsBungee.color("&3[NetworkTools] &bUpdate available!"));
                player.sendMessage(NetworkToolsBungee.color("&3[NetworkTools] &bDownload it here:"));
                player.sendMessage(NetworkToolsBungee.color("&3[NetworkTools] &bhttps://www.spigotmc.org/resources/97819/"));
            }, 1L, TimeUnit.SECONDS);
        }
    }
}
