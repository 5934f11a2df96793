/*
 * Permission activity that returns VkVpnService as the VPN service class it uses.
 */
package com.alvitec.vpn;

import com.app.api.GrantPermissionsActivity;
import com.app.core.OpenVpnService;

public class VkGrantPermissions extends GrantPermissionsActivity {

  @Override protected Class<? extends OpenVpnService> getVpnService() {
    return VkVpnService.class;
  }
}
