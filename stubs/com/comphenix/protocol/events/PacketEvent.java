/* Stand-in for ProtocolLib's PacketEvent: a packet on its way. */
package com.comphenix.protocol.events;

public class PacketEvent {

    private final PacketContainer packet;

    public PacketEvent(PacketContainer packet) {
        this.packet = packet;
    }

    public PacketContainer getPacket() {
        return packet;
    }
}
