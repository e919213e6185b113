/*
 * Two map helpers: one builds a directions URL from two locations and opens it with ACTION_VIEW,
 * the other is an item overlay that serves shop markers from a list.
 */
package nl.belbetra.hoogvliet.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Map helpers for the shop details: the overlay of shop markers and the route to a shop.
 */
public class GoogleMapsUtils {

	private static final String ROUTE_URL = "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f";

	/**
	 * Opens the route from one location to the other in the maps application.
	 */
	public static void makeRouteFromLocationToLocation(Location from, Location to, Activity activity) {
		// Locale.US keeps a decimal point in the coordinates; under a locale with a decimal comma,
		// %f would write 1,500000 instead of 1.500000 inside the query.
		String strUrl = String.format(Locale.US, ROUTE_URL,
				from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude());
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl)));
	}

	public static class ShopLocationMarkersList extends ItemizedOverlay<OverlayItem> {

		private ArrayList<OverlayItem> m_lstMarkers = new ArrayList<OverlayItem>();

		public ShopLocationMarkersList(Drawable defaultMarker) {
			super(defaultMarker);
		}

		public void addOverlay(OverlayItem item) {
			m_lstMarkers.add(item);
		}

		@Override
		protected OverlayItem createItem(int i) {
			// The overlay asks for items by index from 0 to size() - 1, and they come back in the
			// order addOverlay added them.
			return m_lstMarkers.get(i);
		}

		@Override
		public int size() {
			return m_lstMarkers.size();
		}
	}
}
