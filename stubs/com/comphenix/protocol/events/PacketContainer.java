/* Stand-in for ProtocolLib's PacketContainer: here only a status packet, holding its server ping. */
package com.comphenix.protocol.events;

import java.util.List;

import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.WrappedServerPing;

public class PacketContainer {

    private final WrappedServerPing ping;

    public PacketContainer(WrappedServerPing ping) {
        this.ping = ping;
    }

    public StructureModifier<WrappedServerPing> getServerPings() {
        return new StructureModifier<>(List.of(ping));
    }
}
