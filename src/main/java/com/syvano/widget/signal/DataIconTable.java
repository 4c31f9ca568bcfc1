/*
 * Looks up the data icon for a telephony network type and data activity, using a map keyed first
 * by network type and then by activity. The map is filled on the first call and reused by every
 * later call. Widget1x1 calls this only when the network type is not NETWORK_TYPE_UNKNOWN and data
 * is connected.
 */
package com.syvano.widget.signal;

import android.telephony.TelephonyManager;

import java.util.HashMap;

public final class DataIconTable {
	/*
	 *  Maps a network type and data activity to a drawable reference.
	 *  The table is built lazily on first use.
	 */
	static HashMap<Integer, HashMap<Integer, Integer>> iconMap = null;
	/**
	 * Each mapped type except UNKNOWN has entries for NONE, IN, OUT and INOUT; other activity
	 * values have none.
	 */
	public static int getDataIcon(int networkType, int activity){
		if (iconMap == null){ // Lazy construction
			// The map is filled in a local and assigned to iconMap only at the end, so if a put
			// fails the field stays null and the next call builds it again.
			HashMap<Integer, HashMap<Integer, Integer>> map = new HashMap<>();
			// UNKNOWN gets an empty inner map, so any lookup under it returns null.
			map.put(TelephonyManager.NETWORK_TYPE_UNKNOWN, new HashMap<>());
			map.put(TelephonyManager.NETWORK_TYPE_EDGE, new HashMap<>());
			map.get(TelephonyManager.NETWORK_TYPE_EDGE).put(TelephonyManager.DATA_ACTIVITY_NONE, R.drawable.stat_sys_data_connected_e);
			map.get(TelephonyManager.NETWORK_TYPE_EDGE).put(TelephonyManager.DATA_ACTIVITY_IN, R.drawable.stat_sys_data_in_e);
			map.get(TelephonyManager.NETWORK_TYPE_EDGE).put(TelephonyManager.DATA_ACTIVITY_OUT, R.drawable.stat_sys_data_out_e);
			map.get(TelephonyManager.NETWORK_TYPE_EDGE).put(TelephonyManager.DATA_ACTIVITY_INOUT, R.drawable.stat_sys_data_inandout_e);
			map.put(TelephonyManager.NETWORK_TYPE_GPRS, new HashMap<>());
			map.get(TelephonyManager.NETWORK_TYPE_GPRS).put(TelephonyManager.DATA_ACTIVITY_NONE, R.drawable.stat_sys_data_connected_g);
			map.get(TelephonyManager.NETWORK_TYPE_GPRS).put(TelephonyManager.DATA_ACTIVITY_IN, R.drawable.stat_sys_data_in_g);
			map.get(TelephonyManager.NETWORK_TYPE_GPRS).put(TelephonyManager.DATA_ACTIVITY_OUT, R.drawable.stat_sys_data_out_g);
			map.get(TelephonyManager.NETWORK_TYPE_GPRS).put(TelephonyManager.DATA_ACTIVITY_INOUT, R.drawable.stat_sys_data_inandout_g);
			map.put(TelephonyManager.NETWORK_TYPE_UMTS, new HashMap<>());
			map.get(TelephonyManager.NETWORK_TYPE_UMTS).put(TelephonyManager.DATA_ACTIVITY_NONE, R.drawable.stat_sys_data_connected_3g);
			map.get(TelephonyManager.NETWORK_TYPE_UMTS).put(TelephonyManager.DATA_ACTIVITY_IN, R.drawable.stat_sys_data_in_3g);
			map.get(TelephonyManager.NETWORK_TYPE_UMTS).put(TelephonyManager.DATA_ACTIVITY_OUT, R.drawable.stat_sys_data_out_3g);
			map.get(TelephonyManager.NETWORK_TYPE_UMTS).put(TelephonyManager.DATA_ACTIVITY_INOUT, R.drawable.stat_sys_data_inandout_3g);
			// HSDPA, HSPA and HSUPA share one icon set, so each activity maps to the same drawable
			// for all three.
			for (int id : new int[]{TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSUPA}){
				map.put(id, new HashMap<>());
				map.get(id).put(TelephonyManager.DATA_ACTIVITY_NONE, R.drawable.stat_sys_data_connected_h);
				map.get(id).put(TelephonyManager.DATA_ACTIVITY_IN, R.drawable.stat_sys_data_in_h);
				map.get(id).put(TelephonyManager.DATA_ACTIVITY_OUT, R.drawable.stat_sys_data_out_h);
				map.get(id).put(TelephonyManager.DATA_ACTIVITY_INOUT, R.drawable.stat_sys_data_inandout_h);
			}
			// EVDO revisions 0 and A likewise share a single icon set.
			for (int id : new int[]{TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A}){
				map.put(id, new HashMap<>());
				map.get(id).put(TelephonyManager.DATA_ACTIVITY_NONE, R.drawable.stat_sys_data_connected_evdo);
				map.get(id).put(TelephonyManager.DATA_ACTIVITY_IN, R.drawable.stat_sys_data_in_evdo);
				map.get(id).put(TelephonyManager.DATA_ACTIVITY_OUT, R.drawable.stat_sys_data_out_evdo);
				map.get(id).put(TelephonyManager.DATA_ACTIVITY_INOUT, R.drawable.stat_sys_data_inandout_evdo);
			}
			map.put(TelephonyManager.NETWORK_TYPE_1xRTT, new HashMap<>());
			map.get(TelephonyManager.NETWORK_TYPE_1xRTT).put(TelephonyManager.DATA_ACTIVITY_NONE, R.drawable.stat_sys_data_connected_1xrtt);
			map.get(TelephonyManager.NETWORK_TYPE_1xRTT).put(TelephonyManager.DATA_ACTIVITY_IN, R.drawable.stat_sys_data_in_1xrtt);
			map.get(TelephonyManager.NETWORK_TYPE_1xRTT).put(TelephonyManager.DATA_ACTIVITY_OUT, R.drawable.stat_sys_data_out_1xrtt);
			map.get(TelephonyManager.NETWORK_TYPE_1xRTT).put(TelephonyManager.DATA_ACTIVITY_INOUT, R.drawable.stat_sys_data_inandout_1xrtt);
			iconMap = map;
		}
		// Example: UMTS with DATA_ACTIVITY_IN returns the in_3g icon. A network type with no outer
		// entry throws NullPointerException on the second get. A null inner result throws the same
		// exception when it is unboxed to int.
		return iconMap.get(networkType).get(activity);
	}
}
