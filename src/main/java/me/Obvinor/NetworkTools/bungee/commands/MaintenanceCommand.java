/*
 * Switches the shared maintenance flag on NetworkToolsBungee. Turning it on also disconnects every
 * online player who lacks networktools.maintenance.bypass, while turning it off only clears the
 * flag.
 */
package me.Obvinor.NetworkTools.bungee.commands;

import me.Obvinor.NetworkTools.bungee.NetworkToolsBungee;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class MaintenanceCommand extends Command
{
	public MaintenanceCommand()
	{
		super("maintenance", "networktools.maintenance", new String[] {"mt"});
	}

	public void execute(CommandSender sender, String[] args)
	{
		if(args.length == 0)
		{
			sender.sendMessage(NetworkToolsBungee.color("&cUsage: /maintenance [on/off]"));
			return;
		}
		
		// The match ignores case, so "ON" works too; any arguments after the first are ignored.
		if(args[0].equalsIgnoreCase("on"))
		{
			// The flag is set before the loop, so it is already on while players are being
			// removed.
			NetworkToolsBungee.maintenance = true;
			for(ProxiedPlayer player : ProxyServer.getInstance().getPlayers())
			{
				if(!player.hasPermission("networktools.maintenance.bypass"))
				{
					player.disconnect(NetworkToolsBungee.color("&cMaintenance mode has been enabled!"));
				}
			}
			sender.sendMessage(NetworkToolsBungee.color("&cToggled maintenance mode on!"));
		}
		
		else if(args[0].equalsIgnoreCase("off"))
		{
			NetworkToolsBungee.maintenance = false;
			sender.sendMessage(NetworkToolsBungee.color("&aToggled maintenance mode off!"));
		}
		
		else
		{
			sender.sendMessage(NetworkToolsBungee.color("&cUsage: /maintenance <on/off>"));
		}
	}
}
