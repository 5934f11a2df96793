package vpnengine;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Properties;

/**
 * Stand-in for the native VPN library: connects by TCP to "host[:port]" (443 by default), checks the
 * account against the "user=password" lines of the file named by the system property "vpn.accounts",
 * and gives a tunnel address. It carries no traffic.
 */
public class VpnEngine {

    /** type: 1 unknown user name, 2 wrong password, 11 any other failure. */
    public static class Failure extends Exception {
        public final int type;

        Failure(int type, String message) {
            super(message);
            this.type = type;
        }
    }

    private final String host;
    private final int port;
    private volatile Socket socket;

    public VpnEngine(String serverAddress) {
        int colon = serverAddress.lastIndexOf(':');
        host = colon < 0 ? serverAddress : serverAddress.substring(0, colon);
        port = colon < 0 ? 443 : Integer.parseInt(serverAddress.substring(colon + 1));
    }

    /** Returns the address of this end of the tunnel. */
    public InetAddress connect(String userName, String password) throws Failure, IOException {
        Properties accounts = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("vpn.accounts"))) {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), 10000);
            accounts.load(in);
        } catch (IOException e) {
            disconnect();
            throw new Failure(11, host + ":" + port + ": " + e.getMessage());
        }
        String expected = accounts.getProperty(userName);
        if (password.equals(expected)) {
            return InetAddress.getByAddress(new byte[] {10, 8, 0, 2});
        }
        disconnect();
        throw expected == null
                ? new Failure(1, "Unknown user name: " + userName)
                : new Failure(2, "Wrong password for " + userName);
    }

    public void disconnect() {
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
        socket = null;
    }
}
