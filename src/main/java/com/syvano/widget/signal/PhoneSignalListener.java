/*
 * Base class for the phone listeners. Each callback copies its value into SignalState and then
 * asks the refresher, which is the constructing context, to redraw the widgets. Subclasses add the
 * signal callback and the event mask passed to TelephonyManager.listen.
 */
package com.syvano.widget.signal;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

public abstract class PhoneSignalListener extends PhoneStateListener {
	/**
	 * Static, so each new listener overwrites it for all instances.
	 */
	protected static TelephonyManager telephonyManager;
	protected WidgetRefresher refresher;
	
	protected PhoneSignalListener(Context context) {
		super();
	    telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    // The context must implement WidgetRefresher, as UpdateService does, or this cast throws
	    // ClassCastException.
	    refresher = (WidgetRefresher)context;
	}
	
	/**
	 * @return Returns a bitwise OR of all needed listener types
	 */
	public abstract int getListenEvents();
	
	@Override
	public void onDataActivity(int direction) {
		SignalState.dataActivity = direction;
		refresher.refresh();
	}

	@Override
	public void onDataConnectionStateChanged(int state) {
		// The callback supplies only the state, so the network type is read here, at the moment of
		// change.
		SignalState.networkType = telephonyManager.getNetworkType();
		SignalState.dataState = state;
		refresher.refresh();
	}

	@Override
	public void onServiceStateChanged(ServiceState serviceState) {
		SignalState.serviceState = serviceState;
		refresher.refresh();
	}
}
