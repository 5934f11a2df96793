/*
 * Supplies the app's own notification details to the base VPN service. The message and title come
 * from string resources, the icon is the vk drawable, and MainActivity is the pending-intent
 * activity.
 */
package com.alvitec.vpn;

import com.app.BaseFragmentActivity;
import com.app.core.OpenVpnService;

public class VkVpnService extends OpenVpnService {
  @Override protected CharSequence getNotificationMessage() {
    return getString(R.string.notification_msg);
  }

  @Override protected CharSequence getNotificationTitle() {
    return getString(R.string.app_name);
  }

  @Override protected Class<? extends BaseFragmentActivity> getPendingIntentActivity() {
    return MainActivity.class;
  }

  @Override protected int getNotificationIcon() {
    return R.drawable.vk;
  }
}
