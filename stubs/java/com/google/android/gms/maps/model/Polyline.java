/* Stand-in for the maps SDK's Polyline (not served by any registry): kept by the map stand-in. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
	private final List<Polyline> owner;
	private final List<LatLng> points;

	public Polyline(PolylineOptions options, List<Polyline> owner) {
		this.owner = owner;
		this.points = options.points;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public void remove() {
		owner.remove(this);
	}
}
