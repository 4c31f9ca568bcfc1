package com.syvano.widget.signal;

import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.ServiceState;

/**
 * This class is a simple state buffer used to store various signal values 
 * or references to telephony data objects.
 */
final public class SignalState {
	/**
	 * @see android.telephony.TelephonyManager#getNetworkType()
	 */
	static public int networkType = 0; // Cache some different stuff we get from different places

 /**
	 * @see android.telephony.PhoneStateListener#onDataConnectionStateChanged(int)
	 */
	static public int dataState = 0;
 /**
	 * @see android.telephony.PhoneStateListener#onDataActivity(int)
	 */
	static public int dataActivity = 0;
	
	/**
	 * @see android.telephony.PhoneStateListener#onServiceStateChanged(ServiceState)
	 */
	static public ServiceState serviceState = null; // Most recent service state
	
	/**
	 * Set in registerListeners to the name of the listener that was picked.
	 */
	public static String listenerName = null;
	
	static public int wifiRssi = 0; // The RSSI reported by the WifiListener
	static public NetworkInfo networkInfo = null; // The current NetworkState reported by the WifiListener
	static public int wifiState = WifiManager.WIFI_STATE_UNKNOWN;// The current WifiState reported by the WifiListener
	static public WifiInfo wifiInfo = null; // The current connection info reported by the wifi listener
	
	 private static int signalLevel = 0; // Signal level in ASU
	 public static int getSignalLevel(){
		 return signalLevel;
	 }
	 
	 // An ASU value of 99 means the signal is unknown
	 public static void setGsmSignal(int _signalLevel){
		 if (_signalLevel != 99){
			 signalLevel = _signalLevel;
			 signalDbm = (2 * _signalLevel) - 113;
		 } else {
			 signalLevel = 0;
			 signalDbm = 0;
		 }
	 }
	 
	 private static int signalDbm = 0;
	 public static int getSignalDbm(){
		 return signalDbm;
	 }
	 
	 public static void setSignalDbm(int dbmLevel){
		 signalDbm = dbmLevel;
		 // This is the inverse of the ASU formula, with integer division truncating toward zero:
		 // -75 dBm gives 19, and -120 gives -3.
		 signalLevel = (signalDbm + 113) / 2;
	 }
}
