/*
 * Checks that WifiUtil.wifiConnect is true only when Wi-Fi is enabled and the connection info
 * carries an address, setting both through Robolectric's shadow WifiManager and WifiInfo.
 */
package com.sytelor.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WifiUtilTest {
    @Test
    public void connectedOnlyWhenEnabledWithAnAddress() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        WifiUtil util = new WifiUtil(activity);
        // No address has been set in the connection info yet, so the result is false.
        assertFalse(util.wifiConnect());

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] {10, 0, 0, 2}));
        shadowOf(wifi).setConnectionInfo(info);
        assertTrue(util.wifiConnect());

        // Disabling Wi-Fi while the address is still set makes the result false again, so both
        // conditions are needed.
        wifi.setWifiEnabled(false);
        assertFalse(util.wifiConnect());
    }
}
