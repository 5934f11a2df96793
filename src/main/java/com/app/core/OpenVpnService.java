/*
 * Keeps one current VPN attempt: each start command drops the previous one, reads the profile and
 * credentials from the intent, then connects on a background thread or waits until a dialog
 * supplies credentials. Results come back to the main thread through the handler, where comparing
 * engines discards stale ones; a current success goes foreground and marks the state connected,
 * while a current failure is broadcast and stops the service. Each state change sends
 * ACTION_UPDATE for bound clients to re-read, and each step is appended to LOG.
 */
package com.app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.BaseFragmentActivity;
import com.app.R;
import com.app.VpnProfile;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import vpnengine.VpnEngine;

/**
 * Connects the start intent's profile through the VPN engine, in the foreground while connected, and
 * broadcasts state changes and failures. Without credentials it waits on startActiveDialog's dialog.
 */
public abstract class OpenVpnService extends VpnService {

    public static final String ACTION_UPDATE = "com.app.core.UPDATE";
    /** Also while connecting. */
    public static final int STATE_DISCONNECTED = 6;
    public static final int STATE_CONNECTED = 5;
    /**
     * Static, so the lines outlive each service instance; the copy-on-write list lets LogsActivity
     * copy it while lines are appended.
     */
    public static final List<String> LOG = new CopyOnWriteArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int connectionState = STATE_DISCONNECTED;
    private VpnProfile profile;
    private String serverName;
    private String userName;
    private String password;
    private boolean waitingForCredentials;
    /**
     * The current attempt; stopConnection nulls it and connect replaces it, so a result carrying a
     * different engine is stale.
     */
    private VpnEngine engine;
    private ParcelFileDescriptor tunnel;
    private AlertDialog dialog;

    public class LocalBinder extends Binder {
        public OpenVpnService getService() {
            return OpenVpnService.this;
        }
    }

    protected abstract CharSequence getNotificationMessage();

    protected abstract CharSequence getNotificationTitle();

    protected abstract Class<? extends BaseFragmentActivity> getPendingIntentActivity();

    protected abstract int getNotificationIcon();

    @Override
    public IBinder onBind(Intent intent) {
        // Binds carrying SERVICE_INTERFACE get VpnService's own binder; any other bind, such as
        // VPNConnector's, gets the local binder for direct calls.
        return SERVICE_INTERFACE.equals(intent.getAction()) ? super.onBind(intent) : new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Clears any running attempt or open dialog first, so a new start replaces the old one
        // instead of running beside it.
        stopConnection();
        profile = ProfileManager.get(intent.getStringExtra(getPackageName() + ".UUID"));
        serverName = intent.getStringExtra("EXTRA_SERVER_NAME");
        userName = intent.getStringExtra("EXTRA_USER_NAME");
        password = intent.getStringExtra("EXTRA_PASSWORD");
        // A null or empty value in either, such as a null user name with an empty password, waits
        // for startActiveDialog instead of connecting.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            LOG.add("Waiting for a user name and password");
            waitingForCredentials = true;
            update();
        } else {
            connect();
        }
        return START_NOT_STICKY;
    }

    public int getConnectionState() {
        return connectionState;
    }

    private void connect() {
        LOG.add("Connecting to " + serverName);
        // Each attempt gets its own engine; the thread and the posted results carry this local,
        // while the field may be replaced meanwhile.
        VpnEngine engine = new VpnEngine(profile.getServerAddress());
        this.engine = engine;
        String userName = this.userName;
        String password = this.password;
        new Thread(() -> {
            try {
                InetAddress address = engine.connect(userName, password);
                // The engine's address becomes a single /32 host, and a route with prefix length 0
                // sends every IPv4 destination through the tunnel.
                ParcelFileDescriptor tunnel = new Builder().addAddress(address, 32)
                        .addRoute(InetAddress.getByAddress(new byte[4]), 0).establish();
                handler.post(() -> onConnected(engine, tunnel));
            } catch (Exception e) {
                handler.post(() -> onFailed(engine, e));
            }
        }).start();
    }

    private void onConnected(VpnEngine engine, ParcelFileDescriptor tunnel) {
        // A stale success still owns a live engine and tunnel, so both are released instead of
        // being kept.
        if (engine != this.engine) {
            // Stopped while connecting.
            engine.disconnect();
            close(tunnel);
            return;
        }
        this.tunnel = tunnel;
        getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel("vpn", getNotificationTitle(), NotificationManager.IMPORTANCE_LOW));
        startForeground(1, new Notification.Builder(this, "vpn")
                .setContentTitle(getNotificationTitle())
                .setContentText(getNotificationMessage())
                .setSmallIcon(getNotificationIcon())
                .setContentIntent(PendingIntent.getActivity(this, 0,
                        new Intent(this, getPendingIntentActivity()), PendingIntent.FLAG_IMMUTABLE))
                .build());
        connectionState = STATE_CONNECTED;
        LOG.add("Connected to " + serverName);
        update();
    }

    private void onFailed(VpnEngine engine, Exception e) {
        if (engine != this.engine) return;
        LOG.add("Error: " + e.getMessage());
        // Subscribers get the type from VpnEngine.Failure, or 11 for any other exception, plus the
        // exception's message.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.toofanboss.VPN_ERRORS")
                .putExtra("com.toofanboss.EXTRA_TYPE",
                        e instanceof VpnEngine.Failure ? ((VpnEngine.Failure) e).type : 11)
                .putExtra("com.toofanboss.EXTRA_MESSAGE", e.getMessage()));
        stopVPN();
    }

    /**
     * Releases the connection, removes the foreground notification, broadcasts the disconnected
     * state and ends the service; onFailed and the dialog's Cancel go through it too.
     */
    public void stopVPN() {
        stopConnection();
        stopForeground(STOP_FOREGROUND_REMOVE);
        connectionState = STATE_DISCONNECTED;
        LOG.add("Disconnected");
        update();
        stopSelf();
    }

    private void stopConnection() {
        // Clearing the flag keeps startActiveDialog from opening a dialog for a wait that is being
        // dropped.
        waitingForCredentials = false;
        stopActiveDialog();
        if (engine != null) engine.disconnect();
        engine = null;
        close(tunnel);
        tunnel = null;
    }

    private static void close(ParcelFileDescriptor tunnel) {
        try {
            if (tunnel != null) tunnel.close();
        } catch (IOException ignored) {
        }
    }

    private void update() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_UPDATE));
    }

    /** Asks for the missing user name and password in this activity. */
    public void startActiveDialog(Activity activity) {
        // At most one dialog, and only while a start command is waiting for credentials.
        if (!waitingForCredentials || dialog != null) return;
        EditText user = new EditText(activity);
        user.setHint(R.string.enter_username);
        EditText pass = new EditText(activity);
        pass.setHint(R.string.enter_password);
        pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout fields = new LinearLayout(activity);
        fields.setOrientation(LinearLayout.VERTICAL);
        fields.addView(user);
        fields.addView(pass);
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setView(fields)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    // OK stores the typed values, even empty ones, and connects with the profile
                    // of the waiting start command.
                    dialog = null;
                    waitingForCredentials = false;
                    userName = user.getText().toString();
                    password = pass.getText().toString();
                    connect();
                })
                .setNegativeButton(android.R.string.cancel, (d, which) -> {
                    dialog = null;
                    stopVPN();
                })
                .show();
    }

    /** Takes the dialog down; the connection goes on waiting. */
    public void stopActiveDialog() {
        // With no dialog open this only clears the field; the flag left set lets startActiveDialog
        // open a new one later.
        if (dialog != null) dialog.dismiss();
        dialog = null;
    }
}
