/* Stand-in for ProtocolLib's ListenerOptions. */
package com.comphenix.protocol.events;

public enum ListenerOptions {
    ASYNC
}
