/*
 * Stand-in for the maps SDK's GoogleMap (a map renderer, not served by any registry). It draws no
 * tiles: it keeps the markers, polylines and camera, and calls the listeners that the app sets:
 * camera change when the camera moves, map loaded once the map view is shown. The perform*
 * methods are the user's gestures, for a host or a test to make.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	private final View view;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
	private OnCameraChangeListener onCameraChangeListener;
	private OnMapLongClickListener onMapLongClickListener;
	private OnMarkerClickListener onMarkerClickListener;

	GoogleMap(View view) {
		this.view = view;
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public static final class UiSettings {
		public void setCompassEnabled(boolean enabled) {
		}

		public void setMyLocationButtonEnabled(boolean enabled) {
		}

		public void setZoomControlsEnabled(boolean enabled) {
		}
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * Ignores the flag, whereas the maps SDK shows the device's location layer when it is enabled.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		onMapLongClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	/**
	 * Drops the listener, so marker drags are never reported, unlike in the maps SDK.
	 */
	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
	}

	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
		view.post(new Runnable() {
			public void run() {
				callback.onMapLoaded();
			}
		});
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options, polylines);
		polylines.add(polyline);
		return polyline;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
	}

	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(polylines);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Projection getProjection() {
		return new Projection(camera, view.getWidth(), view.getHeight());
	}

	/**
	 * The camera jumps at once and the listener runs within this call, whereas the maps SDK
	 * animates over time and reports the change after the move.
	 */
	public void animateCamera(CameraUpdate update) {
		camera = update.apply(camera, view.getWidth(), view.getHeight());
		if (onCameraChangeListener != null)
			onCameraChangeListener.onCameraChange(camera);
	}

	public void performLongClick(LatLng point) {
		if (onMapLongClickListener != null)
			onMapLongClickListener.onMapLongClick(point);
	}

	public boolean performMarkerClick(Marker marker) {
		return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
	}
}
