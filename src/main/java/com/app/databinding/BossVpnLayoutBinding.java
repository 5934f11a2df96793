/*
 * Looks up each view of the layout once by id in the constructor and exposes it as a final field;
 * the included announcement view is wrapped in its own binding, whose root is that include's view.
 * With no layout variables, the overrides below have nothing to compute.
 */
package com.app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.app.R;
import com.google.android.material.textfield.TextInputLayout;

/** Binding of boss_vpn_layout, as data binding generates it; with no variables, nothing to bind. */
public class BossVpnLayoutBinding extends ViewDataBinding {

    public final View adView;
    public final Button btnCancel;
    public final Button btnConnect;
    public final EditText editPassword;
    public final EditText editUsername;
    public final AnnouncementLayoutBinding includeAnnouncement;
    public final View overlay;
    public final ProgressBar progressBar;
    public final Spinner spinnerServers;
    public final TextInputLayout tilPassword;
    public final TextInputLayout tilUsername;
    public final TextView tvAnnounce;
    public final TextView tvConnection;
    public final TextView tvExpiryDate;
    public final TextView tvLoading;
    public final TextView tvLogs;
    public final TextView tvVersion;

    public BossVpnLayoutBinding(Object bindingComponent, View root) {
        // The last argument is the count of observable local fields; zero matches onFieldChange
        // never having a field to react to.
        super(bindingComponent, root, 0);
        // findViewById returns null for an id absent from the inflated layout, so such a field
        // would simply be null.
        adView = root.findViewById(R.id.ad_view);
        btnCancel = root.findViewById(R.id.btn_cancel);
        btnConnect = root.findViewById(R.id.btn_connect);
        editPassword = root.findViewById(R.id.edit_password);
        editUsername = root.findViewById(R.id.edit_username);
        // The view with this id must be a LinearLayout, since AnnouncementLayoutBinding casts it;
        // the title and message are found inside it.
        includeAnnouncement = new AnnouncementLayoutBinding(root.findViewById(R.id.include_announcement));
        overlay = root.findViewById(R.id.overlay);
        progressBar = root.findViewById(R.id.progress_bar);
        spinnerServers = root.findViewById(R.id.spinner_servers);
        tilPassword = root.findViewById(R.id.til_password);
        tilUsername = root.findViewById(R.id.til_username);
        tvAnnounce = root.findViewById(R.id.tv_announce);
        tvConnection = root.findViewById(R.id.tv_connection);
        tvExpiryDate = root.findViewById(R.id.tv_expiry_date);
        tvLoading = root.findViewById(R.id.tv_loading);
        tvLogs = root.findViewById(R.id.tv_logs);
        tvVersion = root.findViewById(R.id.tv_version);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Nothing is ever pending, matching the empty executeBindings.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Returning false tells callers the variable id is not part of this layout.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
