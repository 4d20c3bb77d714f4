/*
 * Stand-in for the Facebook SDK 3's GraphUser (a sign-in service's profile, not served by any
 * registry), read from the profile's JSON (first_name, last_name, location {city, street}).
 */
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser {
	private final JSONObject json;

	public GraphUser(JSONObject json) {
		this.json = json;
	}

	public String getFirstName() {
		return json.optString("first_name", null);
	}

	public String getLastName() {
		return json.optString("last_name", null);
	}

	public GraphLocation getLocation() {
		JSONObject location = json.optJSONObject("location");
		return location == null ? null : new GraphLocation(location);
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}
}
