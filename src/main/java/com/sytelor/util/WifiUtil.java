/*
 * Reports whether Wi-Fi is switched on and holds an IP address, using the WifiManager taken from
 * the Activity at construction.
 */
package com.sytelor.util;

import android.app.Activity;
import android.app.Service;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiUtil {
	private Activity activity;
	private WifiManager mWifiManager;

	
	public WifiUtil(Activity activity) {
		this.activity = activity;
		mWifiManager = (WifiManager) this.activity.getSystemService(Service.WIFI_SERVICE);
	}
	
	/**
	 * Wi-Fi switched off gives false. When it is on, an address of 0, meaning none has been
	 * assigned yet, also gives false.
	 */
	public boolean wifiConnect()
	{
		boolean bConn = true;
    	if (!mWifiManager.isWifiEnabled())
    	{
    		bConn = false;
    	}
    	if (mWifiManager.isWifiEnabled())
		{
    		WifiInfo wInfo = mWifiManager.getConnectionInfo();
    		int ipAddress = wInfo.getIpAddress();    
    		if(ipAddress == 0)//to evaluate the complete network configuration
    		{
    			bConn = false;
    		}
		}
    	return bConn;
	}
}
