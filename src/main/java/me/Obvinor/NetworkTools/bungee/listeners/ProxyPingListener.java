/*
 * Rewrites the server list ping response from configuration. With the motd module on, the
 * description becomes either the maintenance MOTD or the normal MOTD, each being config lines
 * joined by newlines and color-translated. With playerlist-hover on, each configured line becomes
 * one entry in the ping's hover sample after placeholder substitution.
 */
package me.Obvinor.NetworkTools.bungee.listeners;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Obvinor.NetworkTools.bungee.NetworkToolsBungee;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class ProxyPingListener implements Listener {

    @EventHandler
    public void onProxyPing(ProxyPingEvent e) {
        ServerPing serverPing = e.getResponse();
        if(NetworkToolsBungee.modules.contains("motd")) {
            // The maintenance branch needs both the maintenance flag and the maintenance-mode
            // module; if maintenance-motd is off there, the description is left as the proxy set
            // it rather than falling back to the normal MOTD.
            if(NetworkToolsBungee.maintenance && NetworkToolsBungee.modules.contains("maintenance-mode")) {
                if (NetworkToolsBungee.modules.contains("maintenance-motd")) {
                    serverPing.setDescription(NetworkToolsBungee.color(String.join("\n", NetworkToolsBungee.configuration.getStringList("modules.maintenance-mode.maintenance-motd.message"))));
                }
                if(NetworkToolsBungee.modules.contains("maintenance-version")) {
                    // The version entry is replaced with the name "Maintenance" and a fixed
                    // protocol number.
                    ServerPing.Protocol protocol = new ServerPing.Protocol("Maintenance", 1);
                    serverPing.setVersion(protocol);
                }
            } else serverPing.setDescription(NetworkToolsBungee.color(String.join("\n", NetworkToolsBungee.configuration.getStringList("modules.motd.message"))));
        }
        if(NetworkToolsBungee.modules.contains("playerlist-hover")) {
            List<ServerPing.PlayerInfo> lines = new ArrayList<>();
            for(String string : NetworkToolsBungee.configuration.getStringList("modules.playerlist-hover.message")) {
                for (ServerInfo server : ProxyServer.getInstance().getServers().values()) {
                    // Each backend server gets a placeholder {ONLINE_<NAME>} with its name
                    // uppercased; e.g. a server "lobby" with 3 players turns "{ONLINE_LOBBY}" into
                    // "3".
                    string = string.replaceAll("\\{ONLINE_" + server.getName().toUpperCase() + "}", String.valueOf(server.getPlayers().size()));
                }
                string = string.replaceAll("\\{ONLINE_BUNGEE}", String.valueOf(ProxyServer.getInstance().getOnlineCount()));
                string = string.replaceAll("\\{MAX_BUNGEE}", String.valueOf(ProxyServer.getInstance().getConfig().getPlayerLimit()));
                // Each line gets a fresh random UUID, since the entry only serves to display its
                // text.
                lines.add(new ServerPing.PlayerInfo(NetworkToolsBungee.color(string), UUID.randomUUID()));
            }
            // The sample is replaced outright; an empty config list yields an empty hover sample.
            serverPing.getPlayers().setSample(lines.toArray(new ServerPing.PlayerInfo[0]));
        }
        e.setResponse(serverPing);
    }
}
