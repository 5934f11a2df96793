/*
 * Asks the system for VPN consent when it is not yet held and, on approval, starts the concrete
 * service with the extras this activity was launched with, then closes either way.
 */
package com.app.api;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import com.app.core.OpenVpnService;

/** Gets the VPN permission, then starts getVpnService() with this activity's extras. */
public abstract class GrantPermissionsActivity extends Activity {

    protected abstract Class<? extends OpenVpnService> getVpnService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent prepare = VpnService.prepare(this);
        if (prepare == null) {
            // Consent already held: the result path is reused directly so both branches start the
            // service in the same way.
            onActivityResult(0, RESULT_OK, null);
        } else {
            startActivityForResult(prepare, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            startService(new Intent(this, getVpnService()).putExtras(getIntent()));
        }
        finish();
    }
}
