/*
 * Defines a player command, named and aliased at construction, that sends the player to one fixed
 * backend server. execute looks the server up by its stored name on every call, tells the player
 * if no such server is registered, and otherwise asks the proxy to connect them there. Senders
 * other than players get an error message.
 */
package me.Obvinor.NetworkTools.bungee.commands;

import me.Obvinor.NetworkTools.bungee.NetworkToolsBungee;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class ServerCommand extends Command {

    public String server;
    public String command;
    public String[] aliases;

    public ServerCommand(String server, String command, String[] aliases) {
        // A null permission means no permission is needed to run the command.
        super(command, null, aliases);
        this.server = server;
        this.command = command;
        this.aliases = aliases;
    }

    public void execute(CommandSender sender, String[] args) {
        if (sender instanceof ProxiedPlayer) {
            ProxiedPlayer player = (ProxiedPlayer) sender;

            ServerInfo target = ProxyServer.getInstance().getServerInfo(this.server);
            if (target == null) {
                player.sendMessage(NetworkToolsBungee.color("&cServer not found!"));
                return;
            }

            player.connect(target);
        } else {
            sender.sendMessage(NetworkToolsBungee.color("&cOnly players can execute this command!"));
        }
    }

}
