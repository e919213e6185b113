package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for Google Maps v1's ItemizedOverlay: an Overlay of markers, its items given by the
 * subclass; the marker drawable is not drawn.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	public ItemizedOverlay(Drawable defaultMarker) {
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * createItem runs on every call here, whereas Maps returns the items that populate cached.
	 */
	public Item getItem(int position) {
		return createItem(position);
	}
}
