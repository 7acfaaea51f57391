/*
 * Registers /broadcast, with aliases a, alert and bc and gated by networktools.broadcast, and
 * sends the configured broadcast template to every player on the proxy, with all arguments joined
 * by spaces in place of {MESSAGE}.
 */
package me.Obvinor.NetworkTools.bungee.commands;

import java.util.regex.Matcher;

import me.Obvinor.NetworkTools.bungee.NetworkToolsBungee;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Command;

public class BroadcastCommand extends Command
{
	public BroadcastCommand()
	{
		super("broadcast", "networktools.broadcast", new String[] {"a", "alert", "bc"});
	}
	
	public void execute(CommandSender sender, String[] args)
	{
		if(args.length == 0)
		{
			sender.sendMessage(NetworkToolsBungee.color("&cUsage: /broadcast [message]"));
			return;
		}
		
		// quoteReplacement keeps "$" and "\" in the typed text literal; without it, "costs $5"
		// would be read as a group reference.
		String msg = NetworkToolsBungee.messages.getString("broadcast").replaceAll("\\{MESSAGE}",
				Matcher.quoteReplacement(String.join(" ", args)));
		
		ProxyServer.getInstance().broadcast(NetworkToolsBungee.color(msg));
	}
}
