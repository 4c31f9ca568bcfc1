/*
 * Builds the 1x1 widget's RemoteViews from the static SignalState values. UpdateService.refresh
 * calls buildViews for each registered id whose provider is this class. The view holds a tap
 * target that opens ConfigureActivity for that id, face icons chosen by signal level, and either a
 * wifi bar or a mobile data icon. It also holds operator text from the last service state, the bar
 * level and the dBm text.
 */
package com.syvano.widget.signal;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

public class Widget1x1 extends SignalWidget {
	@Override
	 public void onUpdate(Context context, AppWidgetManager appWidgetManager,
	   int[] appWidgetIds) {
		 Log.d("Widget1x1", "onUpdate");
		 // Let the base class register the widget IDs and start the service.
		 super.onUpdate(context, appWidgetManager, appWidgetIds);
	 }

	 static public RemoteViews buildViews(Context context, int widgetId){
		 
		 // Build views just as with any other AppWidgetProvider
		 RemoteViews update = new RemoteViews(context.getPackageName(), R.layout.widget_1x1);
		 
		 // Set up our PendingIntent to trigger the configure activity
		 Intent intent = new Intent(context, ConfigureActivity.class);
		 // Required because the activity is launched from a non-activity context such as the
		 // service.
		 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		 intent.putExtra("WidgetWasTapped", true);
		 // Using the widget id as the request code keeps one PendingIntent per widget; intents
		 // differing only in extras would match, and every widget would open with the same id.
		 PendingIntent pendingIntent = PendingIntent.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		 // Tell the remote views to let our pendingIntent fire on click.
		 update.setOnClickPendingIntent(R.id.widget, pendingIntent);
		 // Setup the happy view
		 if (SignalState.getSignalLevel() > 19){
			 // Levels are in ASU: level 20 is 2*20-113 = -73 dBm, the weakest reading that shows
			 // this face.
			 update.setViewVisibility(R.id.emo_cool, View.VISIBLE);
		 } else {
			 update.setViewVisibility(R.id.emo_cool, View.INVISIBLE);
		 }
		 
		 // Level 0 also covers the unknown (ASU 99) and no-radio cases, which SignalState stores
		 // as 0.
		 if (SignalState.getSignalLevel() <= 1){
			 update.setViewVisibility(R.id.emo_cry, View.VISIBLE);
		 } else {
			 update.setViewVisibility(R.id.emo_cry, View.INVISIBLE);
		 }
	      // Set up and run our network activity updater
		 update.setViewVisibility(R.id.data, View.INVISIBLE);
		 update.setViewVisibility(R.id.wifi, View.INVISIBLE);
		 // Wifi takes precedence; the data icon is considered only when wifi is not both enabled
		 // and connected.
		 if ((SignalState.wifiState == WifiManager.WIFI_STATE_ENABLED) && (SignalState.networkInfo != null) && (SignalState.networkInfo.isConnected())){ 
			 update.setViewVisibility(R.id.wifi, View.VISIBLE);
			 // calculateSignalLevel buckets the RSSI into levels 0 to 4 for setImageLevel.
			 update.setInt(R.id.wifi, "setImageLevel", WifiManager.calculateSignalLevel(SignalState.wifiRssi, 5));
		 } else {
			 if ((SignalState.networkType != TelephonyManager.NETWORK_TYPE_UNKNOWN) && (SignalState.dataState == TelephonyManager.DATA_CONNECTED)){
				 update.setViewVisibility(R.id.data, View.VISIBLE);
				 try{
					 // getDataIcon has no entry for some network types; the catch stops one failed
					 // lookup from aborting the whole view build.
					 update.setImageViewResource(R.id.data, DataIconTable.getDataIcon(SignalState.networkType, SignalState.dataActivity));
				 } catch (Exception e){
					 e.printStackTrace();
				 }
			 } else {
				 update.setViewVisibility(R.id.data, View.INVISIBLE);
			 }
		 }
		 update.setViewVisibility(R.id.dbm, View.VISIBLE);
		 // Until a service state has been received, the operator text keeps its layout value.
		 if (SignalState.serviceState != null){
			 String operatorName = "";
			 switch(SignalState.serviceState.getState()){
			 	case ServiceState.STATE_EMERGENCY_ONLY:
			 		operatorName = "Emergency Calls Only";
			 		break;
			 	case ServiceState.STATE_IN_SERVICE:
			 		operatorName = SignalState.serviceState.getOperatorAlphaLong();
			 		if (operatorName == null) operatorName = "Unknown";
			 		break;
			 	case ServiceState.STATE_OUT_OF_SERVICE:
			 		operatorName = "No Service";
		 		// Replaces whichever wifi or data icon was chosen above with the error icon.
		 		update.setViewVisibility(R.id.data, View.VISIBLE);
		 		update.setImageViewResource(R.id.data, R.drawable.stat_notify_error);
			 		break;
			 	case ServiceState.STATE_POWER_OFF:
			 		operatorName = "Radio Off";
					// Resets the level and dBm before the bars and dBm text are set below, so the
					// bars show level 0.
					SignalState.setGsmSignal(0);
		 		update.setViewVisibility(R.id.data, View.VISIBLE);
		 		update.setImageViewResource(R.id.data, R.drawable.stat_sys_no_sim);
		 		update.setViewVisibility(R.id.dbm, View.INVISIBLE);
			 		break;
			 	default:
			 		operatorName = "Unknown";
			 		break;
			 }
			 update.setTextViewText(R.id.operator, operatorName);
		 }
		 
		 // Set the signal strength
		 update.setInt(R.id.bars, "setImageLevel", SignalState.getSignalLevel());
		 
		 // Update the dbm text
		 update.setTextViewText(R.id.dbm, String.format("%ddBm", SignalState.getSignalDbm()));

		 return update;
	 }
}
