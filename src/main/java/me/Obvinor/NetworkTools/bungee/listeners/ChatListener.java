/*
 * Intercepts non-command chat from players and, when the staffchat module is enabled, reroutes it
 * to staff chat in three cases: the player's UUID is in toggledPlayers, the message starts with "#
 * ", or it starts with "#". A rerouted message is cancelled and broadcast to all
 * networktools.staffchat holders with the configured prefix and format. Afterwards, if the event
 * is still uncancelled, the mutechat module is on and MySQL reports the player's current server as
 * muted, non-staff chat is cancelled with a notice.
 */
package me.Obvinor.NetworkTools.bungee.listeners;

import java.sql.SQLException;
import java.util.regex.Matcher;

import me.Obvinor.NetworkTools.bungee.MySQL.MySQL;
import me.Obvinor.NetworkTools.bungee.NetworkToolsBungee;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class ChatListener implements Listener {

    @EventHandler
    public void onChat(ChatEvent e) throws SQLException {
        if(e.getSender() instanceof ProxiedPlayer) {
            ProxiedPlayer player = (ProxiedPlayer) e.getSender();
            String msg = e.getMessage();
            // Commands return here before the mute check as well, so they pass even in a muted
            // server.
            if(msg.startsWith("/"))
                return;
            if(NetworkToolsBungee.modules.contains("staffchat")) {
                // Toggled mode is checked before the '#' prefixes, so a toggled player's "#hi" is
                // broadcast with its '#' kept.
                if(NetworkToolsBungee.toggledPlayers.contains(player.getUniqueId().toString())) {
                    if(player.hasPermission("networktools.staffchat")) {
                        e.setCancelled(true);
                        String staffMsg = NetworkToolsBungee.messages.getString("staffchat-prefix")
                                + NetworkToolsBungee.format(player, "staffchat").replaceAll("\\{MESSAGE}",
                                Matcher.quoteReplacement(msg));
                        for (ProxiedPlayer p : ProxyServer.getInstance().getPlayers()) {
                            if (p.hasPermission("networktools.staffchat")) {
                                p.sendMessage(NetworkToolsBungee.color(staffMsg));
                            }
                        }
                    } else NetworkToolsBungee.toggledPlayers.remove(player.getUniqueId().toString());
                } else if(msg.startsWith("# ")) {
                    // Without the permission the '#' message is left uncancelled and goes out as
                    // ordinary chat, still subject to the mute.
                    if(player.hasPermission("networktools.staffchat")) {
                        e.setCancelled(true);
                        // The message starts with "# ", so the first match is the leading marker;
                        // "# hi" becomes "hi" and a bare "# " becomes empty and gets the usage
                        // hint.
                        msg = msg.replaceFirst("# ", "");
                        if(msg.isEmpty()) {
                            player.sendMessage(NetworkToolsBungee.color("&cUsage: # [message]"));
                            return;
                        }
                        String staffMsg = NetworkToolsBungee.messages.getString("staffchat-prefix")
                                + NetworkToolsBungee.format(player, "staffchat")
                                .replaceAll("\\{MESSAGE}", Matcher.quoteReplacement(msg));
                        for(ProxiedPlayer p : ProxyServer.getInstance().getPlayers()) {
                            if(p.hasPermission("networktools.staffchat")) {
                                p.sendMessage(NetworkToolsBungee.color(staffMsg));
                            }
                        }
                    }
                } else if(msg.startsWith("#")) {
                    if(player.hasPermission("networktools.staffchat")) {
                        e.setCancelled(true);
                        // "#hi" becomes "hi"; a bare "#" becomes empty and gets the usage hint.
                        msg = msg.replaceFirst("#", "");
                        if(msg.isEmpty()) {
                            player.sendMessage(NetworkToolsBungee.color("&cUsage: #[message]"));
                            return;
                        }
                        String staffMsg = NetworkToolsBungee.messages.getString("staffchat-prefix")
                                + NetworkToolsBungee.format(player, "staffchat").replaceAll("\\{MESSAGE}",
                                Matcher.quoteReplacement(msg));
                        for(ProxiedPlayer p : ProxyServer.getInstance().getPlayers()) {
                            if(p.hasPermission("networktools.staffchat")) {
                                p.sendMessage(NetworkToolsBungee.color(staffMsg));
                            }
                        }
                    }
                }
            }
            // The mute applies to the chat that staff chat did not take.
            if(!e.isCancelled() && NetworkToolsBungee.modules.contains("mutechat")
                    && MySQL.getMuted(player.getServer().getInfo().getName())) {
                // The condition above tests cancellation and the module before querying MySQL, so
                // staff chat messages and setups without mutechat never reach the database;
                // networktools.staff holders then bypass the mute.
                if(player.hasPermission("networktools.staff"))
                    return;
                e.setCancelled(true);
                player.sendMessage(NetworkToolsBungee.color("&cThe chat is currently muted!"));
            }
        }
    }
}
