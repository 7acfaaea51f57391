/* Stand-in for ProtocolLib's WrappedServerPing: what a server-list ping answers. */
package com.comphenix.protocol.wrappers;

import java.util.ArrayList;
import java.util.List;

public class WrappedServerPing {

    private String motd;
    private String versionName;
    private int versionProtocol;
    private final List<WrappedGameProfile> players = new ArrayList<>();

    public String getMotD() {
        return motd;
    }

    public void setMotD(String motd) {
        this.motd = motd;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionProtocol() {
        return versionProtocol;
    }

    public void setVersionProtocol(int versionProtocol) {
        this.versionProtocol = versionProtocol;
    }

    /** The hover sample. */
    public List<WrappedGameProfile> getPlayers() {
        // The live list is returned here, whereas ProtocolLib returns an immutable copy, so
        // changes go through setPlayers.
        return players;
    }

    public void setPlayers(Iterable<? extends WrappedGameProfile> players) {
        this.players.clear();
        players.forEach(this.players::add);
    }
}
