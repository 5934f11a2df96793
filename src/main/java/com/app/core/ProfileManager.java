package com.app.core;

import com.app.VpnProfile;

import java.util.HashMap;
import java.util.Map;

/** Keeps the profiles made in this process, for the service to find by UUID. */
public class ProfileManager {

    /**
     * Held only in memory, so an id is unknown after the process restarts. Not synchronized.
     */
    private static final Map<String, VpnProfile> PROFILES = new HashMap<>();

    public static VpnProfile create(String serverAddress) {
        VpnProfile profile = new VpnProfile(serverAddress);
        PROFILES.put(profile.getUUID().toString(), profile);
        return profile;
    }

    public static VpnProfile get(String uuid) {
        // Null for an unknown id or a null id.
        return PROFILES.get(uuid);
    }
}
