package com.app.fragments;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.app.R;
import com.app.model.Server;

import java.util.List;

/**
 * Shows each server's name (Server.toString) in the TextView textViewId of item_server.
 */
public class ServerSpinnerAdapter extends ArrayAdapter<Server> {

    public ServerSpinnerAdapter(Context context, int textViewId, List<Server> servers) {
        // ArrayAdapter uses this list directly. After changing it, call notifyDataSetChanged.
        super(context, R.layout.item_server, textViewId, servers);
    }
}
