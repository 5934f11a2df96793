package com.app;

import java.util.UUID;

/** A connection profile: an id and the server address ("host" or "host:port"). */
public class VpnProfile {

    /**
     * Each profile gets a new random id. ProfileManager keys its map by this id's string form.
     */
    private final UUID uuid = UUID.randomUUID();
    private final String serverAddress;

    public VpnProfile(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getServerAddress() {
        return serverAddress;
    }
}
