/*
 * Runs the widget end to end, with Robolectric's AppWidgetManager and TelephonyManager shadows
 * playing the launcher and the phone. Each test places a widget, starts the UpdateService that the
 * app asked for, and then pushes events into it. Signal, service-state and data events go through
 * the shadow phone or its registered listener, and Wi-Fi events go out as broadcasts. The test
 * then reads the drawn views back from the host. SignalState and UpdateService's widget ids are
 * static, so setUp clears the first and tearDown removes the id from the second.
 */
package com.syvano.widget.signal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * The widget as the launcher and the phone drive it; Robolectric plays both.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	private Application app;
	private ShadowAppWidgetManager host;
	private ShadowTelephonyManager phone;
	/**
	 * Set by placeWidget. Tests that never place a widget leave it at 0, and tearDown removes that
	 * id too.
	 */
	private int widgetId;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		host = shadowOf(AppWidgetManager.getInstance(app));
		phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		resetSignalState();
	}

	/** SignalState is static and outlives each test. */
	static void resetSignalState() {
		// One call resets level and dBm together.
		SignalState.setGsmSignal(0);
		SignalState.serviceState = null;
		SignalState.networkType = 0;
		SignalState.dataState = 0;
		SignalState.dataActivity = 0;
		SignalState.networkInfo = null;
		// The Wi-Fi state is reset to WIFI_STATE_UNKNOWN rather than 0.
		SignalState.wifiState = WifiManager.WIFI_STATE_UNKNOWN;
	}

	@After
	public void tearDown() {
		UpdateService.removeWidgetIds(new int[]{widgetId});
	}

	/** The launcher binds a new widget to Widget1x1 and sends it APPWIDGET_UPDATE. */
	private void placeWidget() {
		// Creating the widget in the shadow host runs the provider's update. This is how
		// placingAWidgetRegistersItsIdAndStartsTheService finds the id registered and a service
		// start queued.
		widgetId = host.createWidget(Widget1x1.class, R.layout.widget_1x1);
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, Widget1x1.class);
		// Recording provider info for the id lets a lookup by widget id name Widget1x1 as its
		// provider.
		host.putWidgetInfo(widgetId, info);
	}

	/** Plays the system's part: creates and starts the service that the app asked for. */
	private ServiceController<UpdateService> runStartedService() {
		// Takes the oldest queued start request, so each call consumes one request, and a test
		// fails if none was made.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
		// Building the service from the captured intent passes its extras on. Start id 1 marks
		// this as the first command.
		return Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1);
	}

	private View widgetView(int id) {
		return host.getViewFor(widgetId).findViewById(id);
	}

	private String widgetText(int id) {
		return ((TextView) widgetView(id)).getText().toString();
	}

	/** What the phone's GSM radio reports for an RSSI in dBm. */
	static SignalStrength gsm(int rssiDbm) {
		// Only the GSM RSSI is given, with bit error rate and timing advance at 0. Every other
		// technology uses its default, empty strength.
		return new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(rssiDbm, 0, 0),
				new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr());
	}

	/** What a dual-mode CDMA radio reports: a CDMA and an EVDO dBm. */
	static SignalStrength cdma(int cdmaDbm, int evdoDbm) {
		// Each CDMA dBm is paired with an Ec/Io of −10, and the EVDO SNR is 5.
		return new SignalStrength(new CellSignalStrengthCdma(cdmaDbm, -10, evdoDbm, -10, 5), new CellSignalStrengthGsm(),
				new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr());
	}

	private Activity configure(Intent intent) {
		return Robolectric.buildActivity(ConfigureActivity.class, intent).setup().get();
	}

	@Test
	public void placingAWidgetRegistersItsIdAndStartsTheService() {
		placeWidget();
		assertTrue(UpdateService.hasWidgetId(widgetId));
		ServiceController<UpdateService> service = runStartedService();
		// Starting the service registers an EclairSignalListener with the telephony shadow.
		assertTrue(phone.getListener() instanceof EclairSignalListener);
		// A second start command replaces the listeners; destroying the service releases them.
		service.startCommand(0, 2);
		// After two start commands, only one WifiListener receiver remains registered.
		assertEquals(1, shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.getBroadcastReceiver() instanceof WifiListener).count());
		phone.setSignalStrength(gsm(-89));
		// The −73 reading after destroy must not reach the widget, so the text stays at −89.
		service.destroy();
		phone.setSignalStrength(gsm(-73));
		assertEquals("-89dBm", widgetText(R.id.dbm));
	}

	@Test
	public void saveReturnsOkWithTheIdAndStartsTheService() {
		Activity activity = configure(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
		Button save = activity.findViewById(R.id.conf_save);
		// A plain configure intent shows "Save". Compare
		// tappingAWidgetTheServiceLostOffersUnfreeze, where the widget's own tap intent shows
		// "Unfreeze".
		assertEquals("Save", save.getText().toString());
		assertNotNull(activity.findViewById(R.id.conf_pro));
		save.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(activity.isFinishing());
		// Saving also starts UpdateService with the same widget id, so the service can register
		// it.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
		assertEquals(7, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
	}

	@Test
	public void liveSignalShowsBarsDbmAndFaces() {
		placeWidget();
		runStartedService();
		phone.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		// −73 dBm gives ASU (−73 + 113) / 2 = 20. That sets the bars level to 20, and since 20 is
		// above 19 the cool face shows.
		phone.setSignalStrength(gsm(-73));
		assertEquals("-73dBm", widgetText(R.id.dbm));
		assertEquals(20, ((ImageView) widgetView(R.id.bars)).getDrawable().getLevel());
		assertEquals(View.VISIBLE, widgetView(R.id.emo_cool).getVisibility());
		assertEquals(View.INVISIBLE, widgetView(R.id.emo_cry).getVisibility());
	}

	@Test
	public void serviceStateShowsTheOperator() {
		placeWidget();
		runStartedService();
		ServiceState state = new ServiceState();
		state.setState(ServiceState.STATE_IN_SERVICE);
		// The long operator name is the one drawn.
		state.setOperatorName("Test Mobile", "TM", "00101");
		phone.setServiceState(state);
		assertEquals("Test Mobile", widgetText(R.id.operator));
	}

	@Test
	public void connectedDataShowsTheIconForTypeAndActivity() {
		placeWidget();
		runStartedService();
		// A UMTS network that is connected with traffic both ways selects the 3G in-and-out icon.
		phone.setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
		PhoneStateListener listener = phone.getListener();
		listener.onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED);
		listener.onDataActivity(TelephonyManager.DATA_ACTIVITY_INOUT);
		ImageView data = (ImageView) widgetView(R.id.data);
		assertEquals(View.VISIBLE, data.getVisibility());
		assertEquals(R.drawable.stat_sys_data_inandout_3g, shadowOf(data.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void connectedWifiShowsItsLevelInsteadOfData() {
		placeWidget();
		runStartedService();
		// Mobile data is connected here too, so the test proves that connected Wi-Fi takes the
		// data icon's place.
		phone.setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
		phone.getListener().onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED);
		NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				android.net.ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
		app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -85));
		ShadowWifiManager.setSignalLevelInPercent(0.5f); // Robolectric's calculateSignalLevel reads this, not the RSSI
		// Broadcasts are delivered on the main looper, so it must idle before SignalState and the
		// views are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-85, SignalState.wifiRssi);
		assertNotNull(SignalState.wifiInfo);
		assertEquals(View.VISIBLE, widgetView(R.id.wifi).getVisibility());
		// The level 2 follows from the shadow's 50 % signal level, not from the −85 RSSI.
		assertEquals(2, ((ImageView) widgetView(R.id.wifi)).getDrawable().getLevel());
		assertEquals(View.INVISIBLE, widgetView(R.id.data).getVisibility());
	}

	@Test
	public void tappingAWidgetTheServiceLostOffersUnfreeze() {
		placeWidget();
		runStartedService();
		phone.setSignalStrength(gsm(-89));
		widgetView(R.id.widget).performClick();
		// Tapping the widget launches an activity whose intent carries this widget's id.
		Intent tap = shadowOf(app).getNextStartedActivity();
		assertEquals(widgetId, tap.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		// The process died: the service's ids are gone, the launcher still shows the widget.
		UpdateService.removeWidgetIds(new int[]{widgetId});
		Activity activity = configure(tap);
		Button save = activity.findViewById(R.id.conf_save);
		assertEquals("Unfreeze", save.getText().toString());
		save.performClick();
		// Saving from the tap restarts the service, which registers the id again.
		runStartedService();
		assertTrue(UpdateService.hasWidgetId(widgetId));
	}

	@Test
	public void proOpensTheProLink() {
		Activity activity = configure(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
		activity.findViewById(R.id.conf_pro).performClick();
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The link is read from the conf_pro_link string resource and opened with ACTION_VIEW.
		assertEquals(Uri.parse(app.getString(R.string.conf_pro_link)), market.getData());
	}

	@Test
	public void aRemovedWidgetIsDroppedAndNoLongerRedrawn() {
		placeWidget();
		runStartedService();
		phone.setSignalStrength(gsm(-89));
		// The deletion goes straight to the provider. It must remove the id at once, so a later
		// signal change no longer redraws the widget.
		new Widget1x1().onReceive(app,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
		assertFalse(UpdateService.hasWidgetId(widgetId));
		phone.setSignalStrength(gsm(-73));
		assertEquals("-89dBm", widgetText(R.id.dbm));
	}

	@Test
	public void removingTheLastWidgetStopsTheService() {
		// The host holds no widget any more when it tells the provider of the deletion.
		new Widget1x1().onReceive(app,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 3));
		// Deleting a widget while none remain in the host must send a stop request to
		// UpdateService.
		assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
