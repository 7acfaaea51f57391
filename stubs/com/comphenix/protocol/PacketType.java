/* Stand-in for ProtocolLib's PacketType: the kinds of packet a listener can ask for. */
package com.comphenix.protocol;

public final class PacketType {

    private PacketType() {
    }

    public static final class Status {

        public static final class Server {

            public static final PacketType SERVER_INFO = new PacketType();
        }
    }
}
