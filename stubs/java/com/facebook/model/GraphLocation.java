/* Stand-in for the Facebook SDK 3's GraphLocation (not served by any registry). */
package com.facebook.model;

import org.json.JSONObject;

public class GraphLocation {
	private final JSONObject json;

	GraphLocation(JSONObject json) {
		this.json = json;
	}

	public String getCity() {
		return json.optString("city", null);
	}

	public String getStreet() {
		return json.optString("street", null);
	}
}
