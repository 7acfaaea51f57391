/* Stand-in for ProtocolLib's PacketAdapter: a plug-in's listener for outgoing packets of some types. */
package com.comphenix.protocol.events;

import java.util.ArrayList;
import java.util.List;

import com.comphenix.protocol.PacketType;

import org.bukkit.plugin.Plugin;

public abstract class PacketAdapter {

    private final Plugin plugin;
    private final List<PacketType> types = new ArrayList<>();

    /**
     * The priority and options are ignored here, whereas ProtocolLib keeps them with the listener.
     */
    public PacketAdapter(Plugin plugin, ListenerPriority priority, Iterable<? extends PacketType> types, ListenerOptions... options) {
        this.plugin = plugin;
        types.forEach(this.types::add);
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public List<PacketType> getTypes() {
        return types;
    }

    public void onPacketSending(PacketEvent event) {
    }
}
