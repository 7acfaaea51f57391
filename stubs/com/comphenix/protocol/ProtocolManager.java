/* Stand-in for ProtocolLib's ProtocolManager: packet listeners and players' client protocols. */
package com.comphenix.protocol;

import com.comphenix.protocol.events.PacketAdapter;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public interface ProtocolManager {

    void addPacketListener(PacketAdapter listener);

    void removePacketListeners(Plugin plugin);

    int getProtocolVersion(Player player);
}
