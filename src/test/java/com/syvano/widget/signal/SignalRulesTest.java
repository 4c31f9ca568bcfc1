/*
 * Robolectric tests that check SignalState, the two signal listeners, DataIconTable, Widget1x1's
 * drawing and ConfigureActivity on their own, without a placed widget. setUp clears the static
 * SignalState before each test so no value carries over between tests. Each test sets SignalState
 * or calls a listener, then draws the widget and reads its views. The helpers below read a view's
 * visibility, its data icon resource or its operator text.
 */
package com.syvano.widget.signal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules and branches that the widget rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class SignalRulesTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		WidgetTest.resetSignalState();
	}

	/** The widget as Widget1x1 draws it from SignalState. */
	private View draw() {
		// Applying the RemoteViews to a fresh parent inflates a new view tree from the current
		// SignalState, so each call shows the state as it is at that moment.
		return Widget1x1.buildViews(app, 1).apply(app, new FrameLayout(app));
	}

	private static int visibility(View widget, int id) {
		return widget.findViewById(id).getVisibility();
	}

	private static int dataIcon(View widget) {
		// Robolectric's drawable shadow records which resource id the drawable came from, so the
		// icon can be compared with an R.drawable constant.
		return shadowOf(((ImageView) widget.findViewById(R.id.data)).getDrawable()).getCreatedFromResId();
	}

	private static String operator(View widget) {
		return ((TextView) widget.findViewById(R.id.operator)).getText().toString();
	}

	@Test
	public void asuAndDbmConvertBothWays() {
		// The checks match dBm = 2 × ASU − 113: ASU 31 gives −51, and −75 dBm gives (−75 + 113) /
		// 2 = 19. ASU 99 sets both level and dBm to 0.
		SignalState.setGsmSignal(31);
		assertEquals(-51, SignalState.getSignalDbm());
		SignalState.setGsmSignal(99);
		assertEquals(0, SignalState.getSignalLevel());
		assertEquals(0, SignalState.getSignalDbm());
		SignalState.setSignalDbm(-75);
		assertEquals(19, SignalState.getSignalLevel());
	}

	@Test
	public void listenersReadTheSignalByPhoneType() {
		UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
		EclairSignalListener eclair = new EclairSignalListener(service);
		// On a CDMA phone the listener keeps the weaker of the two readings: (−90, −80) gives −90
		// and (−80, −95) gives −95.
		eclair.onSignalStrengthsChanged(WidgetTest.cdma(-90, -80));
		assertEquals(-90, SignalState.getSignalDbm());
		eclair.onSignalStrengthsChanged(WidgetTest.cdma(-80, -95));
		assertEquals(-95, SignalState.getSignalDbm());
		LegacySignalListener legacy = new LegacySignalListener(service);
		// The legacy callback passes the level as it is, with no dBm conversion.
		legacy.onSignalStrengthChanged(12);
		assertEquals(12, SignalState.getSignalLevel());

		// With a SIP phone type, both listeners leave −113 dBm. This holds even after
		// setGsmSignal(12) had set −89.
		shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_SIP);
		legacy.onSignalStrengthChanged(12);
		assertEquals(-113, SignalState.getSignalDbm());
		SignalState.setGsmSignal(12);
		eclair.onSignalStrengthsChanged(WidgetTest.cdma(-90, -80));
		assertEquals(-113, SignalState.getSignalDbm());
	}

	@Test
	public void dataIconsAreSharedAndUnknownTypesThrowWithoutBreakingTheWidget() {
		int in = TelephonyManager.DATA_ACTIVITY_IN;
		assertEquals(R.drawable.stat_sys_data_in_h, DataIconTable.getDataIcon(TelephonyManager.NETWORK_TYPE_HSDPA, in));
		assertEquals(R.drawable.stat_sys_data_in_evdo, DataIconTable.getDataIcon(TelephonyManager.NETWORK_TYPE_EVDO_A, in));
		// Network types with no table entry throw instead of returning a default icon.
		assertThrows(NullPointerException.class, () -> DataIconTable.getDataIcon(TelephonyManager.NETWORK_TYPE_UNKNOWN, in));
		assertThrows(NullPointerException.class, () -> DataIconTable.getDataIcon(TelephonyManager.NETWORK_TYPE_LTE, in));

		// LTE has no icon, yet drawing the widget must not fail, and the data view still shows.
		SignalState.networkType = TelephonyManager.NETWORK_TYPE_LTE;
		SignalState.dataState = TelephonyManager.DATA_CONNECTED;
		assertEquals(View.VISIBLE, visibility(draw(), R.id.data));
	}

	@Test
	public void facesChangeAbove19AndAt1() {
		// The cool face shows only above level 19, and the cry face only at level 1 or below.
		// Levels 19 and 2 are the edge cases.
		SignalState.setGsmSignal(20);
		assertEquals(View.VISIBLE, visibility(draw(), R.id.emo_cool));
		SignalState.setGsmSignal(19);
		assertEquals(View.INVISIBLE, visibility(draw(), R.id.emo_cool));
		SignalState.setGsmSignal(2);
		assertEquals(View.INVISIBLE, visibility(draw(), R.id.emo_cry));
		SignalState.setGsmSignal(1);
		assertEquals(View.VISIBLE, visibility(draw(), R.id.emo_cry));
	}

	@Test
	public void eachServiceStateHasItsTextAndIcons() {
		// No operator name is set, so the in-service text falls back to "Unknown".
		ServiceState state = new ServiceState();
		SignalState.serviceState = state;
		state.setState(ServiceState.STATE_IN_SERVICE);
		assertEquals("Unknown", operator(draw()));
		state.setState(ServiceState.STATE_EMERGENCY_ONLY);
		assertEquals("Emergency Calls Only", operator(draw()));

		state.setState(ServiceState.STATE_OUT_OF_SERVICE);
		View widget = draw();
		assertEquals("No Service", operator(widget));
		assertEquals(View.VISIBLE, visibility(widget, R.id.data));
		assertEquals(R.drawable.stat_notify_error, dataIcon(widget));

		// Level 25 would normally show bars. With the radio off, the dBm text is hidden and the
		// bars drop to level 0 anyway.
		SignalState.setGsmSignal(25);
		state.setState(ServiceState.STATE_POWER_OFF);
		widget = draw();
		assertEquals("Radio Off", operator(widget));
		assertEquals(R.drawable.stat_sys_no_sim, dataIcon(widget));
		assertEquals(View.INVISIBLE, visibility(widget, R.id.dbm));
		assertEquals(0, ((ImageView) widget.findViewById(R.id.bars)).getDrawable().getLevel());
	}

	@Test
	public void configureWithoutAnIdClosesCancelled() {
		// An intent with no widget id must cancel, report INVALID_APPWIDGET_ID and finish.
		Activity activity = Robolectric.buildActivity(ConfigureActivity.class, new Intent()).setup().get();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertEquals(AppWidgetManager.INVALID_APPWIDGET_ID,
				shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(activity.isFinishing());
	}
}
