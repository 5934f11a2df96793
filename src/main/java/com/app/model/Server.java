package com.app.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Objects;

/** A server: a row of the local table and a child of the database's "servers" node. */
@Entity(tableName = "servers")
public class Server {

    @PrimaryKey(autoGenerate = true)
    public long id;
    private String serverName;
    private String serverIpAddress;

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerIpAddress() {
        return serverIpAddress;
    }

    public void setServerIpAddress(String serverIpAddress) {
        this.serverIpAddress = serverIpAddress;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Server)) return false;
        Server server = (Server) o;
        // Equality leaves out id, so a stored row equals a fetched server with the same name and
        // address.
        return Objects.equals(serverName, server.serverName)
                && Objects.equals(serverIpAddress, server.serverIpAddress);
    }

    @Override
    public int hashCode() {
        return Objects.hash(serverName, serverIpAddress);
    }

    /** The name, as the spinner shows it. */
    @Override
    public String toString() {
        return serverName;
    }
}
