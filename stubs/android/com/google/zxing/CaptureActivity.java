package com.google.zxing;

import android.app.Activity;

/**
 * Stand-in for the camera barcode scanner's CaptureActivity (ZXing), the screen that reads a
 * product's barcode through the camera, which these machines lack.
 */
public class CaptureActivity extends Activity {
}
