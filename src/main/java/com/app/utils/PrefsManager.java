/*
 * Wraps a SharedPreferences instance with paired getters and setters for the last username,
 * password, connected server name and server position. Each setter opens its own editor and
 * applies a single value. The string getters fall back to an empty string and the position getter
 * to 0 when nothing is stored.
 */
package com.app.utils;

import android.content.SharedPreferences;

public class PrefsManager {

    public static final String USERNAME = "user_name";
    public static final String PASSWORD = "password";
    public static final String SERVER_NAME = "server_name";
    public static final String SERVER_POSITION = "server_position";

    private final SharedPreferences preferences;

    public PrefsManager(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a get
     * right after a set already sees the new value.
     */
    public void setLastUsername(String value) {
        preferences.edit().putString(USERNAME, value).apply();
    }

    public String getLastUsername() {
        return preferences.getString(USERNAME, "");
    }

    public void setLastPassword(String value) {
        preferences.edit().putString(PASSWORD, value).apply();
    }

    public String getLastPassword() {
        return preferences.getString(PASSWORD, "");
    }

    public void setLastConnectedServerName(String value) {
        preferences.edit().putString(SERVER_NAME, value).apply();
    }

    public String getLastConnectedServerName() {
        return preferences.getString(SERVER_NAME, "");
    }

    public void setLastConnectedServerPosition(int value) {
        preferences.edit().putInt(SERVER_POSITION, value).apply();
    }

    public int getLastConnectedServerPosition() {
        // A stored position of 0 and a missing entry both return 0, so callers cannot tell them
        // apart.
        return preferences.getInt(SERVER_POSITION, 0);
    }

}
