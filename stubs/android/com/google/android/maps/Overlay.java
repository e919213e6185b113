package com.google.android.maps;

/**
 * Stand-in for Google Maps v1's Overlay: something a MapView holds over its map.
 */
public abstract class Overlay {
}
