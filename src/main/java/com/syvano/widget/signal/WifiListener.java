/*
 * Receives the three wifi broadcasts that UpdateService registers and stores the matching field in
 * SignalState. It triggers a widget refresh after every broadcast, even one whose action matches
 * none of the checks.
 */
package com.syvano.widget.signal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

public class WifiListener extends BroadcastReceiver{
	/**
	 * Static, so it is shared by all instances and replaced on each construction.
	 */
	private static WifiManager wifiManager;
	protected WidgetRefresher refresher;
	
	public WifiListener(WidgetRefresher _refresher, WifiManager _wifiManager){
		wifiManager = _wifiManager;
		refresher = _refresher;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)){
			// A missing extra reads as 0.
			SignalState.wifiRssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 0);
		}
		if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
			SignalState.networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			// Connection info is fetched from WifiManager alongside the NetworkInfo carried by the
			// broadcast.
			SignalState.wifiInfo = wifiManager.getConnectionInfo();
		}
		if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){
			SignalState.wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
		}
		refresher.refresh();
	}

}
