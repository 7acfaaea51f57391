/* Stand-in for ProtocolLib's WrappedGameProfile: a player profile; only its name is used here. */
package com.comphenix.protocol.wrappers;

import java.util.UUID;

public class WrappedGameProfile {

    private final String name;

    public WrappedGameProfile(UUID id, String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
