package com.google.android.maps;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps v1's MapView: a plain view holding its overlays and the centre and
 * zoom its controller sets; it draws no map.
 */
public class MapView extends FrameLayout {

	private List<Overlay> overlays = new ArrayList<Overlay>();
	private MapController controller = new MapController();

	/**
	 * Any context is accepted here, whereas Maps throws unless the context is a MapActivity.
	 */
	public MapView(Context context, String apiKey) {
		super(context);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void displayZoomControls(boolean takeFocus) {
	}

	public GeoPoint getMapCenter() {
		return controller.center;
	}

	public int getZoomLevel() {
		return controller.zoom;
	}
}
