package com.syvano.widget.signal;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Shared base for the widget providers; it keeps UpdateService's id set and running state in step
 * with the host.
 */
public abstract class SignalWidget extends AppWidgetProvider {

	@Override
	 public void onDeleted(Context context, int[] appWidgetIds){
		 UpdateService.removeWidgetIds(appWidgetIds);
		 // The host has already dropped the deleted ids, so none left means the last widget is gone.
		 if (AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, getClass())).length == 0){
			 // No more widgets.  Kill the service
			 context.stopService(new Intent(context, UpdateService.class));
		 }
	 }

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Log.d("SignalWidget", "onUpdate");
		// Register the given widget IDs, or all IDs of this provider if none were given
		if (appWidgetIds == null){
			// Ids are looked up under SignalWidget's own component name, not a subclass's.
			UpdateService.addWidgetIds(appWidgetManager.getAppWidgetIds(new ComponentName(context, SignalWidget.class)));
		} else {
			UpdateService.addWidgetIds(appWidgetIds);
		}
		// Make sure the service is running
		context.startService(new Intent(context, UpdateService.class));
	}
}
