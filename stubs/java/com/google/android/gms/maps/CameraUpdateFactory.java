/* Stand-in for the maps SDK's CameraUpdateFactory (not served by any registry). */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	static final float MAX_ZOOM = 21;

	public static CameraUpdate newLatLng(final LatLng target) {
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition c, int w, int h) {
				return new CameraPosition(target, c.zoom, c.tilt, c.bearing);
			}
		};
	}

	public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
		return newCameraPosition(new CameraPosition(target, zoom, 0, 0));
	}

	public static CameraUpdate newCameraPosition(final CameraPosition position) {
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition c, int w, int h) {
				return position;
			}
		};
	}

	/** The largest zoom at which the bounds fit in the view less the padding on each side. */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate() {
			// Before layout, when the view is zero-sized, this gives zoom 0 or 21; the maps SDK
			// throws IllegalStateException instead.
			CameraPosition apply(CameraPosition c, int w, int h) {
				double dx = Math.abs(Projection.worldX(bounds.northeast, 0) - Projection.worldX(bounds.southwest, 0));
				double dy = Math.abs(Projection.worldY(bounds.northeast, 0) - Projection.worldY(bounds.southwest, 0));
				double zoom = Math.min(Math.log((w - 2.0 * padding) / dx), Math.log((h - 2.0 * padding) / dy))
						/ Math.log(2);
				if (Double.isNaN(zoom) || zoom > MAX_ZOOM)
					zoom = MAX_ZOOM;
				return new CameraPosition(bounds.getCenter(), (float) Math.max(0, zoom), 0, 0);
			}
		};
	}
}
