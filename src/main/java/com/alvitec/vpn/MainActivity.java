/*
 * Activity that returns a newly built MainFragment from each getFragment call.
 */
package com.alvitec.vpn;

import com.app.BaseFragmentActivity;

public class MainActivity extends BaseFragmentActivity<MainFragment> {
  @Override
  public MainFragment getFragment() {
    return new MainFragment();
  }
}
