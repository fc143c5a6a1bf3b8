package com.sytelor.util;

import android.app.Activity;
import android.app.Service;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiUtil {
	private Activity activity;
	private WifiManager mWiFiManager01;

	
	public WifiUtil(Activity activity) {
		this.activity = activity;
		mWiFiManager01 = (WifiManager) this.activity.getSystemService(Service.WIFI_SERVICE);
	}
	
	public boolean wifiConnect()
	{
		boolean bConn = true;
    	if (!mWiFiManager01.isWifiEnabled())
    	{
    		bConn = false;
    	}
    	if (mWiFiManager01.isWifiEnabled())
		{
    		WifiInfo wInfo = mWiFiManager01.getConnectionInfo();
    		int ipAddress = wInfo.getIpAddress();    
    		if(ipAddress == 0)//to evaluate the complete network configuration
    		{
    			bConn = false;
    		}
		}
    	return bConn;
	}
}
