/*
 * Registers for the service's local ACTION_UPDATE broadcasts on construction and optionally binds
 * with auto-create; onUpdate runs once the local binder arrives and again on each broadcast while
 * a service is held. unbind releases the receiver and the binding together.
 */
package com.app.core;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Binds to the VPN service and hands it to onUpdate on the main thread, when bound and on each
 * state change that it broadcasts.
 */
public abstract class VPNConnector<T extends OpenVpnService> extends BroadcastReceiver
        implements ServiceConnection {

    public T service;

    private final Context context;

    public VPNConnector(Context context, boolean bind, Class<T> serviceClass) {
        this.context = context;
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(OpenVpnService.ACTION_UPDATE));
        if (bind) context.bindService(new Intent(context, serviceClass), this, Context.BIND_AUTO_CREATE);
    }

    public abstract void onUpdate(OpenVpnService service);

    @Override
    @SuppressWarnings("unchecked")
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Relies on the bind reaching the local binder, which onBind returns for intents without
        // the VPN interface action.
        service = (T) ((OpenVpnService.LocalBinder) binder).getService();
        onUpdate(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before binding completes or after a disconnect are ignored.
        if (service != null) onUpdate(service);
    }

    public void stopActiveDialog() {
        // Forwards to the service only when one is bound; otherwise nothing happens.
        if (service != null) service.stopActiveDialog();
    }

    public void unbind() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        context.unbindService(this);
        service = null;
    }
}
