/*
 * Signal listener that UpdateService picks on SDK 7 and above. It subscribes to the newer
 * signal-strengths callback and converts the reading by phone type before storing it in
 * SignalState and refreshing the widgets.
 */
package com.syvano.widget.signal;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

final public class EclairSignalListener extends LegacySignalListener {
	public EclairSignalListener(Context context) {
		super(context);
	}
	
	@Override
	final public int getListenEvents(){
		// LISTEN_SIGNAL_STRENGTHS replaces the parent's LISTEN_SIGNAL_STRENGTH, so the inherited
		// ASU callback is not subscribed.
		return PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_DATA_ACTIVITY | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE;
	}
	
	@Override
	final public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM){
			SignalState.setGsmSignal(signalStrength.getGsmSignalStrength());
			
		} else if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA){
			// Dual-mode phones report both CDMA and EVDO; use the lower of the two dBm values.
			if (signalStrength.getCdmaDbm() < signalStrength.getEvdoDbm()){
				// Example: CDMA -90 and EVDO -80 stores -90, which gives level (-90+113)/2 = 11.
				SignalState.setSignalDbm(signalStrength.getCdmaDbm());
			} else {
				SignalState.setSignalDbm(signalStrength.getEvdoDbm());
			}
			
		} else {
			// With neither a GSM nor a CDMA radio, this stores level 0 and -113 dBm.
			SignalState.setGsmSignal(0);
		}
		refresher.refresh();
	}
	
}
