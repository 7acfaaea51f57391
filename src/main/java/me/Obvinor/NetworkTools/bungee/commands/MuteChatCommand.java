/*
 * Flips the chat mute flag for the backend server the player is on, stored in mutedServers, and
 * tells everyone on that server plus every player with networktools.staff. Console senders are
 * refused.
 */
package me.Obvinor.NetworkTools.bungee.commands;

import java.sql.SQLException;

import me.Obvinor.NetworkTools.bungee.MySQL.MySQL;
import me.Obvinor.NetworkTools.bungee.NetworkToolsBungee;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class MuteChatCommand extends Command
{

	public MuteChatCommand()
	{
		super("mutechat", "networktools.mutechat", new String[] {"muteglobalchat", "mc"});
	}
	
	public void execute(CommandSender sender, String[] args)
	{
		if(sender instanceof ProxiedPlayer)
		{
			ProxiedPlayer player = (ProxiedPlayer) sender;
			try
			{
				ServerInfo serverInfo = player.getServer().getInfo();
				String serverName = serverInfo.getName();
				// Holds the state before the toggle; the stored value is its inverse, so muted
				// true means the chat is now unmuted.
				boolean muted = MySQL.getMuted(serverName);
				
				MySQL.insertMutedData(serverName, !muted);
				// The prefix is joined to the formatted text here, and color codes are applied
				// later, as each player is sent the message.
				String msg = NetworkToolsBungee.messages.getString("prefix") + NetworkToolsBungee.format(player, muted ? "unmutechat" : "mutechat");
				for(ProxiedPlayer p : ProxyServer.getInstance().getPlayers())
				{
					// The null check skips players who are not yet on a backend server.
					if(p.getServer() != null && p.getServer().getInfo().getName().equalsIgnoreCase(serverName))
					{
						p.sendMessage(NetworkToolsBungee.color("&cThe chat has been " + (muted ? "unmuted" : "muted") + " by " + player.getName()));
					}
					
					// This check is separate from the one above, so staff on the same server
					// receive both notices.
					if(p.hasPermission("networktools.staff"))
					{
						p.sendMessage(NetworkToolsBungee.color(msg));
					}
				}
			}
			
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
		
		else
		{
			sender.sendMessage(NetworkToolsBungee.color("&cOnly players can execute this command!"));
		}
	}
}
