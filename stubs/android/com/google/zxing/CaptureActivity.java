package com.google.zxing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import nl.dornevio.android.util.FileUtil;
import nl.dornevio.android.util.HttpUtils;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.app.barcode.HVBarcodeScanProductsActivity;
import nl.belbetra.hoogvliet.app.barcode.HVBarcodeScanProductsContainer;
import nl.belbetra.hoogvliet.app.barcode.Product;
import nl.belbetra.hoogvliet.utils.ApplicationUtils;
import nl.belbetra.service.BelbeTraUpdateManager;

/**
 * Stand-in for the camera barcode scanner's CaptureActivity (ZXing), the screen that reads a
 * product's barcode through the camera, which these machines lack. Here the code is typed in and
 * looked up on the update server's getProduct.do; a known product goes to
 * HVBarcodeScanProductsContainer and the scanned list is shown, an unknown code is only told.
 */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		// only the grocery list passes its type; a scan from the scanned list keeps the target list
		if (getIntent().hasExtra(HVBarcodeScanProductsContainer.EXTRA_GROCERY_LIST)) {
			HVBarcodeScanProductsContainer.setGroceryListType(getIntent().getStringExtra(HVBarcodeScanProductsContainer.EXTRA_GROCERY_LIST));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setScannerOnTop(true);
	}

	@Override
	protected void onPause() {
		setScannerOnTop(false);
		super.onPause();
	}

	private void setScannerOnTop(boolean value) {
		if (HVBarcodeScanProductsActivity.getInstance() != null) {
			HVBarcodeScanProductsActivity.getInstance().isScannerOnTop(value);
		}
	}

	/**
	 * This replaces the camera decode of ZXing's scanner with the typed code and a getProduct.do
	 * lookup. A null answer, an unreadable body, bad JSON or a false success field all end in the
	 * not-found notification.
	 */
	public void onClickLookUp(View view) {
		String barcode = ((EditText) findViewById(R.id.edit_text)).getText().toString().trim();
		InputStream answer = HttpUtils.getRequestInputStream(BelbeTraUpdateManager.getServerURL() + "getProduct.do?barcode=" + Uri.encode(barcode));
		try {
			JSONObject product = (answer != null) ? new JSONObject(FileUtil.readStream(answer, true)) : null;
			if (product != null && product.optBoolean("success")) {
				HVBarcodeScanProductsContainer.add(new Product(product));
				Intent intent = new Intent(this, HVBarcodeScanProductsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				return;
			}
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
		ApplicationUtils.showNotification(this, getString(R.string.scan_barcode_was_not_find));
	}
}
