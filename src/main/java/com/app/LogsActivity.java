/*
 * Shows a one-time copy of the service's shared log as a plain one-line list; lines added after
 * the activity is created appear only when it is created again.
 */
package com.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.core.OpenVpnService;

import java.util.ArrayList;

/**
 * Lists the VPN service's log lines.
 */
public class LogsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView lines = new ListView(this);
        lines.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>(OpenVpnService.LOG)));
        setContentView(lines);
    }
}
