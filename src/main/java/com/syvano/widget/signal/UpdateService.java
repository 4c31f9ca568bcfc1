package com.syvano.widget.signal;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.HashMap;

public class UpdateService extends IntentService implements WidgetRefresher{
	 /**
	  * Used as a set: each key maps to itself. It is static so providers and the activity can
	  * reach it without binding, and it lasts only as long as the process.
	  */
	 private static HashMap<Integer, Integer> widgetIds = new HashMap<>();
	 private static TelephonyManager telephonyManager;
	 private static AppWidgetManager appWidgetManager;
	 private static WifiManager wifiManager;
	 
	 /**
	  * Called by our AppWidget subclasses to register their widget IDs.
	  */
	 public static void addWidgetIds(int[] appWidgetIds){
		 for (int widgetId : appWidgetIds){
			 // Skips ids already present, so registering the same widget twice is harmless.
			 if (! widgetIds.containsKey(widgetId)){
				 widgetIds.put(widgetId, widgetId);
			 }
		 }
	 }
	 
	 public static boolean hasWidgetId(int widgetId){
		 return widgetIds.containsKey(widgetId);
	 }
	 
	 // What the last start command registered; released before the next one registers again.
	 private PhoneSignalListener phoneListener = null;
	 private WifiListener wifiListener = null;
	 
	 private void unregisterListeners(){
		 if (phoneListener != null){
			 telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			 unregisterReceiver(wifiListener);
			 phoneListener = null;
		 }
	 }
	 
	 private void registerListeners(){
		 // Load all current widgets before we do anything
		 addWidgetIds(appWidgetManager.getAppWidgetIds(new ComponentName(this, Widget1x1.class)));
		 unregisterListeners();
		 // Pick the right listener based on SDK version 
		 PhoneSignalListener signalListener = null;
		 // The SignalStrength callback only exists from API level 7; older levels only get a
		 // single ASU value.
		 if (Integer.parseInt(Build.VERSION.SDK) < 7) {
			 signalListener = new LegacySignalListener(UpdateService.this);
			 SignalState.listenerName = "CupCake";
			 Log.d("VersionedPhoneStateListener", "CupCake detected");
		 } else {
			 signalListener = new EclairSignalListener(UpdateService.this);
			 SignalState.listenerName = "Eclair";
			 Log.d("VersionedPhoneStateListener", "Eclair or above detected");
		 }
		 //Register our phone signal listener
		 telephonyManager.listen(signalListener, signalListener.getListenEvents());
		 phoneListener = signalListener;
		 
		 // Pick our wifi intents
		 IntentFilter wifiFilters = new IntentFilter();
		 // One receiver handles all three wifi actions; WifiListener tells them apart by action.
		 wifiFilters.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		 wifiFilters.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		 wifiFilters.addAction(WifiManager.RSSI_CHANGED_ACTION);
		 //Register our wifi listener
		 wifiListener = new WifiListener(UpdateService.this, wifiManager);
		 registerReceiver(wifiListener, wifiFilters);
	 }
 
    /**
     * Called by our AppWidget subclasses to remove their widget IDs
     */
	 public static void removeWidgetIds(int[] appWidgetIds){
		 for (int widgetId : appWidgetIds){
			 if (widgetIds.containsKey(widgetId)){
				 widgetIds.remove(widgetId);
			 }
		 }
	 }
     
     /** This gets called when there are changes to the signal state from
      * our phone listener.  We'll request any updates and then commit
      * them to the AppWidgetManager.
      */
     @Override
     final public void refresh(){
 		// Redraws every registered widget from the shared SignalState.
 		for (int id : widgetIds.keySet()){     
				AppWidgetProviderInfo appWidget = appWidgetManager.getAppWidgetInfo(id);
				RemoteViews widgetView = null;
				// Only Widget1x1 providers get a view; other providers leave widgetView null and
				// are not updated.
				String className = appWidget.provider.getClassName();
				if (className.equals(Widget1x1.class.getName())){
					widgetView = Widget1x1.buildViews(this, id);
				}  else {
					// We don't have a view for this widget.  Skip it.
				}
				if (widgetView != null){
					appWidgetManager.updateAppWidget(id, widgetView);
				}
  		}
      }
      
      public UpdateService(){
         super("MobileSignalWidgetService");
      }

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate(){
		 super.onCreate();
		 Log.d("UpdateService", "OnCreate...");
       telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
       // These statics must be set here, because registerListeners and refresh use them, and
       // onCreate always runs before any start command.
       appWidgetManager = AppWidgetManager.getInstance(this);
       wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
	}
	
	@Override
	public void onDestroy(){
		unregisterListeners();
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {

	}
	
	/**
	 * Overrides IntentService's own dispatch, so onStart and onHandleIntent are not reached from
	 * here. START_STICKY asks the system to restart the service after it is killed.
	 */
	@Override public int onStartCommand (Intent intent, int flags, int startId){
		registerListeners();
		return START_STICKY;
	}

	
	@Override
    public void onStart(Intent intent, int startId) {
        registerListeners();
     }
  
}
