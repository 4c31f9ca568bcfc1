/*
 * Signal listener for SDK below 7. It takes the older ASU callback and passes the value to
 * SignalState for both GSM and CDMA phones; EclairSignalListener extends it.
 */
package com.syvano.widget.signal;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class LegacySignalListener extends PhoneSignalListener {
	public LegacySignalListener(Context context) {
		super(context);
	}
	
	@Override
	public int getListenEvents(){
		return PhoneStateListener.LISTEN_SIGNAL_STRENGTH | PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_DATA_ACTIVITY | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE;
	}
	
	@Override
	public void onSignalStrengthChanged(int asu) {
		if ((telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) || (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA)){
			// Example: ASU 15 becomes -83 dBm, and ASU 99 stores 0 for both values.
			SignalState.setGsmSignal(asu);
		} else {
			SignalState.setGsmSignal(0);
		}
		refresher.refresh();
	}
	
}
