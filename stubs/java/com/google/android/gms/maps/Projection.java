/*
 * Stand-in for the maps SDK's Projection (not served by any registry): Web Mercator, 256 pixels
 * for the whole world at zoom 0, the camera's target at the centre of the view.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
	private final CameraPosition camera;
	private final int width, height;

	Projection(CameraPosition camera, int width, int height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	static double worldX(LatLng p, float zoom) {
		return (p.longitude + 180) / 360 * 256 * Math.pow(2, zoom);
	}

	static double worldY(LatLng p, float zoom) {
		double sin = Math.sin(Math.toRadians(p.latitude));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256 * Math.pow(2, zoom);
	}

	public Point toScreenLocation(LatLng location) {
		return new Point(
				(int) Math.round(worldX(location, camera.zoom) - worldX(camera.target, camera.zoom) + width / 2.0),
				(int) Math.round(worldY(location, camera.zoom) - worldY(camera.target, camera.zoom) + height / 2.0));
	}
}
