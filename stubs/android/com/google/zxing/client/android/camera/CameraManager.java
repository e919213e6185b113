package com.google.zxing.client.android.camera;

import android.content.Context;

/**
 * Stand-in for the camera barcode scanner's CameraManager (ZXing), which opens and drives the
 * camera; these machines have none, so there is nothing to set up.
 */
public class CameraManager {

	/**
	 * Empty in this stub, unlike ZXing's, which creates the shared camera manager.
	 */
	public static void init(Context context) {
	}
}
