/*
 * On disconnect, records the player's leave for playtime tracking, then, if the player held
 * networktools.staff, sends every online networktools.staff holder the configured prefix plus the
 * player's staff-server-leave format.
 */
package me.Obvinor.NetworkTools.bungee.listeners;

import java.sql.SQLException;

import me.Obvinor.NetworkTools.bungee.MySQL.Playtime;
import me.Obvinor.NetworkTools.bungee.NetworkToolsBungee;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class PlayerDisconnectListener implements Listener {

    @EventHandler
    public void onQuit(PlayerDisconnectEvent e) throws SQLException {
        ProxiedPlayer player = e.getPlayer();
        // Playtime is recorded for every player, before the staff check that ends the method early
        // for non-staff.
        Playtime.playerLeave(player.getUniqueId());
        if(!player.hasPermission("networktools.staff"))
            return;
        String msg = NetworkToolsBungee.messages.getString("prefix") + NetworkToolsBungee.format(player, "staff-server-leave");
        // An empty proxy means there is no one to notify, so the method stops before iterating.
        if(ProxyServer.getInstance().getPlayers().size() <= 0)
            return;
        for(ProxiedPlayer p : ProxyServer.getInstance().getPlayers()) {
            if(p.hasPermission("networktools.staff")) {
                p.sendMessage(NetworkToolsBungee.color(msg));
            }
        }
    }
}
