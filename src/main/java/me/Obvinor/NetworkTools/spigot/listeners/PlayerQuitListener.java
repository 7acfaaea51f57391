/*
 * On each quit, records the leave for playtime. If the leaving player holds the staff permission,
 * it sends the formatted leave notice to every online staff member at once, without the delay the
 * join notice uses.
 */
package me.Obvinor.NetworkTools.spigot.listeners;

import java.sql.SQLException;

import me.Obvinor.NetworkTools.spigot.MySQL.Playtime;
import me.Obvinor.NetworkTools.spigot.NetworkToolsSpigot;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerQuitListener implements Listener {

    @EventHandler
    public void onQuit(PlayerQuitEvent e) throws SQLException {
        Player player = e.getPlayer();

        // Runs for every player, before the permission check, so non-staff playtime is closed too.
        Playtime.playerLeave(player.getUniqueId());

        //Notify module
        if(!player.hasPermission("networktools.staff")) return; //Doesn't have permission
        String msg = NetworkToolsSpigot.messages.getString("prefix") + NetworkToolsSpigot.format(player, "staff-server-leave");
        if (Bukkit.getServer().getOnlinePlayers().size() > 0) {
            for(Player p : Bukkit.getServer().getOnlinePlayers()) {
                if(p.hasPermission("networktools.staff")) {
                    p.sendMessage(NetworkToolsSpigot.color(msg));
                }
            }
        }
    }
}
