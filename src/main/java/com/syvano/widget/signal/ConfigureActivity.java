/*
 * Configuration screen opened when a widget is placed or tapped. onCreate reads the widget id and
 * a tap flag from the launching intent, sets a cancelled result in advance and labels the save
 * button. onClick then either starts UpdateService and reports success, or opens a link taken from
 * a string resource.
 */
package com.syvano.widget.signal;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class ConfigureActivity extends Activity implements View.OnClickListener {
	/**
	 * Stays INVALID_APPWIDGET_ID when the launching intent carries no id, which makes onCreate
	 * finish at once.
	 */
	int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private Button saveButton;
	private Button proButton;
	
	/**
	 * Packs the widget id into the result intent, which the widget host expects back from a
	 * configure activity.
	 */
	private void returnResult(int status){
		Intent result = new Intent();
		result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    	setResult(status, result);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case (R.id.conf_save):
				Intent serviceIntent = new Intent(this, UpdateService.class);
				serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				// UpdateService does not read this extra. Starting it runs registerListeners,
				// which adds every current Widget1x1 id, so an id missing from its registry is
				// added back.
				startService(serviceIntent);
				returnResult(RESULT_OK);
				finish();
				break;
			case (R.id.conf_pro):
				Uri marketUri = Uri.parse(getString(R.string.conf_pro_link));
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
				startActivity(marketIntent);
				break;
		}
	}
	
	public ConfigureActivity(){
		Log.d("SignalWidgetConfigure", "Constructor");
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SignalWidgetConfigure", "OnCreate");
        Log.d("SignalWidgetConfigure", "OnCreate:Getting id from intent");
        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        boolean triggeredByTap = getIntent().getBooleanExtra("WidgetWasTapped", false);
        Log.d("SignalWidgetConfigure", "OnCreate:requestWindowFeature");
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        Log.d("SignalWidgetConfigure", "OnCreate:setContentView");
        setContentView(R.layout.signalwidget_configure);
        proButton = findViewById(R.id.conf_pro);
        proButton.setOnClickListener(this);
        saveButton = findViewById(R.id.conf_save);
        saveButton.setOnClickListener(this);
        // A tapped widget whose id UpdateService no longer holds gets the alternate label.
        if (triggeredByTap && (! UpdateService.hasWidgetId(appWidgetId))){
        	saveButton.setText(R.string.conf_unfreeze);
        } else {
        	saveButton.setText(R.string.conf_save);
        }
        Log.d("SignalWidgetConfigure", "OnCreate:Set configure result");
        // Set before any exit, so backing out, or the invalid-id finish below, reports
        // cancellation.
        returnResult(RESULT_CANCELED);
        Log.d("SignalWidgetConfigure", "OnCreate:Checking for invalid id");
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID){
        	Log.d("SignalWidgetConfigure", "OnCreate:Invalid appwidgetid");
        	finish();
        } else {
        	Log.d("SignalWidgetConfigure", "OnCreate:Valid appwidgetid");
        }
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    }
}
