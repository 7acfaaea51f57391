/* Stand-in for ProtocolLib's ProtocolLibrary: holds the protocol manager. */
package com.comphenix.protocol;

public final class ProtocolLibrary {

    private static ProtocolManager protocolManager;

    private ProtocolLibrary() {
    }

    public static ProtocolManager getProtocolManager() {
        // Null here until setProtocolManager is called, whereas ProtocolLib sets the manager up
        // itself when it loads.
        return protocolManager;
    }

    public static void setProtocolManager(ProtocolManager protocolManager) {
        ProtocolLibrary.protocolManager = protocolManager;
    }
}
