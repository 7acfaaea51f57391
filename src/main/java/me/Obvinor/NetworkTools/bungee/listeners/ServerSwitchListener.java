/*
 * When a networktools.staff holder moves from one backend server to another, schedules a notice
 * one second later to every online staff holder, built from the staff-server-switch format with
 * {SERVER_FROM} and {SERVER_TO} filled in.
 */
package me.Obvinor.NetworkTools.bungee.listeners;

import java.util.concurrent.TimeUnit;

import me.Obvinor.NetworkTools.bungee.NetworkToolsBungee;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ServerSwitchEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class ServerSwitchListener implements Listener {

    @EventHandler
    public void onSwitchServer(ServerSwitchEvent e) {
        ProxiedPlayer player = e.getPlayer();
        ServerInfo server = e.getFrom();
        if(!player.hasPermission("networktools.staff"))
            return;
        // getFrom() is null when the player connects to their first server, so the initial
        // connection produces no switch notice.
        if(server == null)
            return;
        if(player.getServer() == null)
            return;
        ProxyServer.getInstance().getScheduler().schedule(NetworkToolsBungee.plugin, () -> {
            // The destination name is read when the task runs, one second after the switch, while
            // the source comes from the event captured at switch time.
            String msg = NetworkToolsBungee.messages.getString("prefix") + NetworkToolsBungee.format(player,
                    "staff-server-switch").replaceAll("\\{SERVER_FROM}",
                    server.getName()).replaceAll("\\{SERVER_TO}", player.getServer().getInfo().getName());
            if(ProxyServer.getInstance().getPlayers().size() <= 0)
                return;
            for(ProxiedPlayer p : ProxyServer.getInstance().getPlayers()) {
                if(p.hasPermission("networktools.staff")) {
                    p.sendMessage(NetworkToolsBungee.color(msg));
                }
            }
        }, 1L, TimeUnit.SECONDS);
    }
}
