/*
 * Handles chat for two modules: staff chat, which reroutes a message to every online holder of the
 * staff chat permission, and chat mute, which blocks non-staff chat while the database reports a
 * mute. A player whose UUID string is in the shared toggled set has all chat rerouted, while other
 * staff can reroute one message by starting it with "#". The staff line is the configured prefix
 * plus the player's staffchat format, with {MESSAGE} filled in. Rerouted events are cancelled,
 * which keeps them out of public chat and also out of the mute check.
 */
package me.Obvinor.NetworkTools.spigot.listeners;

import java.sql.SQLException;

import me.Obvinor.NetworkTools.spigot.MySQL.MySQL;
import me.Obvinor.NetworkTools.spigot.NetworkToolsSpigot;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class AsyncPlayerChatListener implements Listener {

    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) throws SQLException {
        Player player = e.getPlayer();
        String msg = e.getMessage();

        // Staff chat never takes a message starting with a slash.
        if(msg.startsWith("/")) return;

        //Chat formatting modules
        if(NetworkToolsSpigot.modules.contains("staffchat")) {
            // Every message from a toggled player goes to staff chat and needs no "#" prefix.
            if(NetworkToolsSpigot.toggledPlayers.contains(player.getUniqueId().toString())) {
                // A toggled player who has lost the permission is dropped from the set, and this
                // message goes on to public chat.
                if(!player.hasPermission("networktools.staffchat")) {
                    NetworkToolsSpigot.toggledPlayers.remove(player.getUniqueId().toString());
                    return;
                }
                e.setCancelled(true);
                String staffMsg = NetworkToolsSpigot.messages.getString("staffchat-prefix") + NetworkToolsSpigot.format(player, "staffchat").replace("{MESSAGE}", msg);
                for (Player p : Bukkit.getServer().getOnlinePlayers()) {
                    if (p.hasPermission("networktools.staffchat")) {
                        p.sendMessage(NetworkToolsSpigot.color(staffMsg));
                    }
                }
            }else {
                // The "# " case must be tested before the bare "#" case, since "# hi" also starts
                // with "#" and would otherwise keep a leading space.
                if(msg.startsWith("# ")) {
                    if(!player.hasPermission("networktools.staffchat")) {
                        // Without the permission the message stays in public chat, "#" and all.
                        return;
                    }
                    e.setCancelled(true);
                    msg = msg.replaceFirst("# ", "");
                    // Example: "# " strips to an empty string, so only the usage hint is sent; the
                    // event is already cancelled, so nothing reaches public chat.
                    if(msg.isEmpty()) {
                        player.sendMessage(NetworkToolsSpigot.color("&cUsage: # [message]"));
                        return;
                    }
                    String staffMsg = NetworkToolsSpigot.messages.getString("staffchat-prefix") + NetworkToolsSpigot.format(player, "staffchat").replace("{MESSAGE}", msg);
                    for (Player p : Bukkit.getServer().getOnlinePlayers()) {
                        if (p.hasPermission("networktools.staffchat")) {
                            p.sendMessage(NetworkToolsSpigot.color(staffMsg));
                        }
                    }
                }else if(msg.startsWith("#")) {
                    if(!player.hasPermission("networktools.staffchat")) {
                        return;
                    }
                    e.setCancelled(true);
                    msg = msg.replaceFirst("#", "");
                    // Example: a lone "#" strips to an empty string and gets this usage hint
                    // instead.
                    if(msg.isEmpty()) {
                        player.sendMessage(NetworkToolsSpigot.color("&cUsage: #[message]"));
                        return;
                    }
                    String staffMsg = NetworkToolsSpigot.messages.getString("staffchat-prefix") + NetworkToolsSpigot.format(player, "staffchat").replace("{MESSAGE}", msg);
                    for (Player p : Bukkit.getServer().getOnlinePlayers()) {
                        if (p.hasPermission("networktools.staffchat")) {
                            p.sendMessage(NetworkToolsSpigot.color(staffMsg));
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs after onChat, and only for the chat that staff chat did not take.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onMutedChat(AsyncPlayerChatEvent e) throws SQLException {
        Player player = e.getPlayer();
        if(NetworkToolsSpigot.modules.contains("mutechat")) {
            // The mute flag is read from the database on each message that reaches this point, and
            // staff permission holders skip the block.
            if(MySQL.getMuted()) {
                if (player.hasPermission("networktools.staff")) return;
                e.setCancelled(true);
                player.sendMessage(NetworkToolsSpigot.color("&cThe chat is currently muted!"));
            }
        }
    }
}
