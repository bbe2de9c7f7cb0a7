/*
 * Stand-in for the analytics service's Tracker (no registry here serves it): it sends nothing
 * anywhere and only logs each hit under the tag "Tracker".
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	public void send(Map<String, String> params) {
		Log.i("Tracker", "send " + params);
	}
}
