/*
 * Adapts the shared main fragment for this app by reporting version 1.0 and hiding the ad view. It
 * also builds a connector bound to VkVpnService that passes every service update to updateUI, and
 * names VkGrantPermissions as the permission activity.
 */
package com.alvitec.vpn;

import android.view.View;

import com.app.api.GrantPermissionsActivity;
import com.app.core.OpenVpnService;
import com.app.core.VPNConnector;

public class MainFragment extends com.app.fragments.MainFragment {

  @Override protected String getVersionName() {
    return "1.0";
  }

  @Override protected void initAds() {
    binding.adView.setVisibility(View.GONE);
  }

  @Override protected VPNConnector getConnection() {
    return new VPNConnector<VkVpnService>(getActivity(), true,VkVpnService.class) {
      @Override public void onUpdate(OpenVpnService openVpnService) {
        updateUI(openVpnService);
      }
    };
  }

  @Override protected Class<? extends GrantPermissionsActivity> getVPNPermissionsClass() {
    return VkGrantPermissions.class;
  }
}
