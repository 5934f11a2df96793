package com.app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.R;

/** Binding of announcement_layout as boss_vpn_layout includes it (the include's view is its root). */
public final class AnnouncementLayoutBinding {

    public final LinearLayout annoncementRoot;
    public final TextView tvTitle;
    public final TextView tvMessage;

    public AnnouncementLayoutBinding(View root) {
        // The included layout's root must be a LinearLayout, or this cast throws.
        annoncementRoot = (LinearLayout) root;
        tvTitle = root.findViewById(R.id.tv_title);
        tvMessage = root.findViewById(R.id.tv_message);
    }
}
