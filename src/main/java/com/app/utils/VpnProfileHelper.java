/*
 * Builds a VPN profile from a server's trimmed address field through ProfileManager and records
 * the addition with FeedbackFragment first. It returns null when that field is empty.
 */
package com.app.utils;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.app.VpnProfile;
import com.app.core.ProfileManager;
import com.app.fragments.FeedbackFragment;
import com.app.model.Server;

public class VpnProfileHelper {

    @Nullable
    public VpnProfile createVpnProfile(Server server, Activity activity) {
        String configData = server.getServerIpAddress().trim();
        // An address made only of whitespace is empty after trim, so it also returns null without
        // recording anything.
        if (!TextUtils.isEmpty(configData)) {
            FeedbackFragment.recordProfileAdd(activity);
            return ProfileManager.create(configData);
        }
        return null;
    }

}
