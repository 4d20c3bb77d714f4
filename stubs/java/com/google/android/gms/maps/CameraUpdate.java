/*
 * Stand-in for the maps SDK's CameraUpdate (not served by any registry): how to move the camera,
 * worked out against the current camera and the map view's size.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
	abstract CameraPosition apply(CameraPosition current, int width, int height);
}
