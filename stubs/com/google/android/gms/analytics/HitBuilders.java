/*
 * Stand-in for the analytics service's hit builders (no registry here serves them): an event is
 * a plain map of its fields.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
	public static class EventBuilder {
		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("type", "event");
			return hit;
		}
	}
}
