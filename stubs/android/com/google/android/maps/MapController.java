package com.google.android.maps;

/**
 * Stand-in for Google Maps v1's MapController: keeps the centre and zoom level of its MapView.
 */
public class MapController {

	GeoPoint center = null;
	int zoom = 1;

	public void animateTo(GeoPoint point) {
		center = point;
	}

	public void setZoom(int zoomLevel) {
		zoom = zoomLevel;
	}

	/**
	 * The level rises without a limit and nothing is returned, whereas Maps stops at its highest
	 * level and reports whether the level changed.
	 */
	public void zoomIn() {
		zoom++;
	}

	public void zoomOut() {
		zoom--;
	}
}
