/*
 * Lets a player turn private messages on or off, stored in the msgtoggle table, where a false row
 * means off and no row means on, because getMsgToggleData defaults to true. With no argument the
 * current state is flipped, while "on" and "off" set it directly. Senders that are not players are
 * refused.
 */
package me.Obvinor.NetworkTools.bungee.commands;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Obvinor.NetworkTools.bungee.MySQL.MySQL;
import me.Obvinor.NetworkTools.bungee.NetworkToolsBungee;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.TabExecutor;

public class MessageToggleCommand extends Command implements TabExecutor
{
	public MessageToggleCommand()
	{
		super("msgtoggle", null, new String[] {"emsgtoggle"});
	}
	
	public void execute(CommandSender sender, String[] args)
	{
		if(sender instanceof ProxiedPlayer)
		{
			ProxiedPlayer player = (ProxiedPlayer) sender;
			try
			{
				UUID playerUUID = player.getUniqueId();
				if(args.length == 0)
				{
					boolean toggled = MySQL.getMsgToggleData(playerUUID);
					if(toggled)
					{
						// Writes false rather than deleting, since an off state needs a row to
						// exist.
						MySQL.insertMsgToggleData(playerUUID, false);
						player.sendMessage(NetworkToolsBungee.color("&cYou will no longer receive any messages!"));
						return;
					}
					
					// Reached when the stored value is false; deleting the row brings back the
					// default on state.
					MySQL.removeData("msgtoggle", playerUUID);
					player.sendMessage(NetworkToolsBungee.color("&aYou will now receive messages!"));
				}
				
				else if(args[0].equalsIgnoreCase("on"))
				{
					// Turning on deletes the row instead of storing true, so this command only
					// ever writes false rows.
					MySQL.removeData("msgtoggle", playerUUID);
					player.sendMessage(NetworkToolsBungee.color("&aYou will now receive messages!"));
				}
				
				else if(args[0].equalsIgnoreCase("off"))
				{
					MySQL.insertMsgToggleData(playerUUID, false);
					player.sendMessage(NetworkToolsBungee.color("&cYou will no longer receive any messages!"));
				}
				
				else
				{
					player.sendMessage(NetworkToolsBungee.color("&cUsage: /msgtoggle <on/off>"));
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
	
	@Override
	public List<String> onTabComplete(CommandSender sender, String[] args)
	{
		List<String> mainArguments = new ArrayList<>();
		// Suggestions appear only for the first argument and are not filtered by what was typed.
		if(args.length == 1)
		{
			mainArguments.add("on");
			mainArguments.add("off");
		}

		return mainArguments;
	}
}
