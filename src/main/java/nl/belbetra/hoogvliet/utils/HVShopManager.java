/*
 * Loads the shop list once per process from a server response or from a JSON file cached on disk,
 * and keeps it in a static list. The last successful fetch is dated by a small private file, so
 * the server is tried first on a new day and the cached file first otherwise. The distance,
 * sorting and zip-code methods work on that list: they sort a copy by distance and then city, and
 * publish at most ten shops as the filtered list that index and count lookups read with
 * SOURCE_FILTERED. A current location is stored separately with the time it was set, and it lapses
 * after three minutes.
 */
package nl.belbetra.hoogvliet.utils;

import android.content.Context;
import android.location.Location;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import nl.dornevio.android.util.FileUtil;
import nl.dornevio.android.util.HttpUtils;
import nl.belbetra.hoogvliet.app.HoogvlietApplication;
import nl.belbetra.hoogvliet.app.BelbeTraApplication;
import nl.belbetra.model.Shop;
import nl.belbetra.service.BelbeTraUpdateManager;
import nl.belbetra.xml.ZipCodeXMLParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HVShopManager {

	private static final String FORMULA_CODE = "hoogvliet";
	private static final String SHOP_CACHE = "shops-" + FORMULA_CODE;
	private static final String DOCUMENTS_CACHE_DIR = "documentsCache";
	private static final String DATE_FILENAME = "shops-update";
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * The server base URL and FORMULA_CODE fill the two placeholders, and no separator is inserted
	 * between the base and the method name.
	 */
	private static final String METHOD_GET_SHOPS = "%sgetShops.do?formula=%s";

	private static final int NEAREST_SHOPS_SHOWN = 10;

	public static final int SOURCE_ALL = 1;
	public static final int SOURCE_FILTERED = 2;

	/**
	 * Stays null until a response with success true has been parsed, and initShops treats null as
	 * "not loaded yet".
	 */
	private static ArrayList<Shop> allShops = null;
	/**
	 * Written only by getShownShops, so SOURCE_FILTERED lookups see nothing until a nearest-shops
	 * query has run.
	 */
	private static ArrayList<Shop> filteredShops = null;
	public static Location m_currentLocation = null;
	/**
	 * Set by setCurrentLocation and compared against the clock in getCurrentLocation.
	 */
	private static Calendar locationUpdatedTime = null;

	public static ArrayList<Shop> getAllShops() {
		return allShops;
	}

	/**
	 * Does nothing once allShops is set. If neither source yields a usable response, allShops
	 * stays null and the next call tries again.
	 */
	public static void initShops() {

		if (allShops == null) {

			File dir = null;
			// External storage is used when it is mounted, and the app's internal files directory
			// otherwise, so the cache file can sit in either place.
			String cacheState = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(cacheState)) {
				dir = new File(Environment.getExternalStorageDirectory(), FileUtil.getRootDirectory());
			} else {
				dir = HoogvlietApplication.getContext().getFilesDir();
			}
			File dirDocCache = new File(dir, DOCUMENTS_CACHE_DIR);
			if (!dirDocCache.exists()) {
				dirDocCache.mkdirs();
			}
			File shopCache = new File(dirDocCache, SHOP_CACHE);

			String jsonString = null;
			// When the saved date is not today, fresh server data wins and the cached file is only
			// the fallback. On the same day, the file is read first and the network is used only
			// if the file is missing or unreadable.
			if (ifNeedToUpdate()) {
				jsonString = getShopsFromServer(shopCache);
				if (jsonString == null) {
					jsonString = getShopsFromFile(shopCache);
				}
			} else {
				jsonString = getShopsFromFile(shopCache);
				if (jsonString == null) {
					jsonString = getShopsFromServer(shopCache);
				}
			}

			if (jsonString != null) {
				parseJSONData(jsonString);
			}
		}
	}

	private static String getShopsFromFile(File shopCache) {
		String jsonString = null;
		if (shopCache.exists()) {
			try {
				InputStream is = new FileInputStream(shopCache);
				jsonString = FileUtil.readStream(is);
			} catch (IOException e) {
				FileUtil.appendLog(e.getStackTrace());
			    e.printStackTrace();
			}
		}
		return jsonString;
	}

	private static String getShopsFromServer(File shopCache) {
		String jsonString = null;
		String url;
		try {
			// The server is asked for this formula's shops. If the request, the write or the date
			// save fails, the exception is logged; any text already read is still returned, but
			// the date is then not saved.
			url = String.format(METHOD_GET_SHOPS, BelbeTraUpdateManager.getServerURL(), FORMULA_CODE);
			InputStream is = HttpUtils.getRequestInputStream(url);
			jsonString = FileUtil.readStream(is);
			shopCache.createNewFile();
			FileUtil.writeFile(shopCache, jsonString);
			// The date is recorded only after the cache file is written, so the cache file and the
			// date move together.
			saveUpdateDate();
		} catch (Exception e) {
			FileUtil.appendLog(e.getStackTrace());
		    e.printStackTrace();
		}

		return jsonString;
	}

	private static void saveUpdateDate() {

		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		String strDate = sdf.format(new Date());

		FileOutputStream fos = null;

		try {
			fos = BelbeTraApplication.getContext().openFileOutput(DATE_FILENAME, Context.MODE_PRIVATE);
			fos.write(strDate.getBytes());
		} catch (Exception e) {
			FileUtil.appendLog(e.getStackTrace());
		    e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {

				}
			}
		}

	}

	/**
	 * Returns true unless the saved date is exactly today. Both dates are formatted and parsed
	 * with the yyyy-MM-dd pattern, which drops the time of day, so they are equal only on the same
	 * calendar day. A missing date file throws inside the try and leaves the answer at true.
	 */
	private static boolean ifNeedToUpdate() {
		boolean needUpdate = true;
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		String strToday = sdf.format(new Date());
		Date today = null;
		try {
			today = sdf.parse(strToday);
		} catch (Exception e) {
			FileUtil.appendLog(e.getStackTrace());
		    e.printStackTrace();
		}
		if (today != null) {

			FileInputStream fis = null;
			Date saveDate = null;
			try {
				byte[] buffer = new byte[256];
				fis = BelbeTraApplication.getContext().openFileInput(DATE_FILENAME);
				// The buffer keeps trailing zero bytes, but parse reads only as far as the pattern
				// needs, so the padding after the date does not stop it from parsing.
				fis.read(buffer, 0, 255);
				try {
					String strSaveDate = new String(buffer);
					if (strSaveDate != null) {
						saveDate = sdf.parse(strSaveDate);
					}
				} catch (Exception e) {
				}
				if (saveDate != null) {
					long diff = today.getTime() - saveDate.getTime();
					if (diff == 0) {
						needUpdate = false;
					}
				}
			} catch (Exception e) {
				FileUtil.appendLog(e.getStackTrace());
			    e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception e) {

					}
				}
			}

		}

		return needUpdate;
	}

	/**
	 * Returns null for an unknown source, an unloaded list or an index outside 0 to size minus 1.
	 */
	public static Shop getShopAtIndex(int index, int source) {
		Shop requestedShop = null;
		switch (source) {
		case SOURCE_ALL:
			if (allShops != null && index >= 0 && index < allShops.size()) {
				requestedShop = allShops.get(index);
			}
	
			break;
		case SOURCE_FILTERED:
			if (filteredShops != null && index >= 0 && index < filteredShops.size()) {
				requestedShop = filteredShops.get(index);
			}
			break;
		}

		return requestedShop;
	}

	public static int getShopsCount(int source) {
		int nShopsCount = 0;
		switch (source) {
		case SOURCE_ALL:
			if (allShops != null) {
				nShopsCount = allShops.size();
			}

			break;
		case SOURCE_FILTERED:
			if (filteredShops != null) {
				nShopsCount = filteredShops.size();
			}

			break;
		}
		return nShopsCount;
	}

	/**
	 * Expects an object with a boolean "success" and a "shops" array. When success is false, any
	 * list already loaded is kept.
	 */
	private static void parseJSONData(String jsonString) {
		try {
			JSONObject jObject = (JSONObject) new JSONTokener(jsonString).nextValue();
			boolean success = jObject.getBoolean("success");
			if (success) {
				JSONArray JSONShops = jObject.getJSONArray("shops");
				allShops = new ArrayList<Shop>();
				for (int i = 0; i < JSONShops.length(); i++) {
					JSONObject jShop = JSONShops.getJSONObject(i);
					Shop shop = new Shop(jShop);
					allShops.add(shop);
				}
			}
		} catch (JSONException e) {
			FileUtil.appendLog(e.getStackTrace());
		    e.printStackTrace();
		}
	}

	/**
	 * Sets each shop's distance in metres, using Location.distanceTo from the given point.
	 */
	public static void calculateDistance(Location currentLocation) {
		if (allShops != null) {
			for (Shop shop : allShops) {
				shop.distance = currentLocation.distanceTo(shop.shopLocation);
			}
		}
	}

	/**
	 * With every distance at zero, the sort below falls back entirely to city order.
	 */
	public static void zeroizeDistances() {
		if (allShops != null) {
			for (Shop shop : allShops) {
				shop.distance = 0f;
			}
		}
	}

	/**
	 * Sorts a copy, so allShops keeps its load order; allShops must already be loaded. Equal
	 * distances are ordered by city name.
	 */
	private static ArrayList<Shop> sortShopsByDistanceAndCity() {
		ArrayList<Shop> ordered = new ArrayList<Shop>(allShops);
		final Comparator<Shop> comparator = new Comparator<Shop>() {

			public int compare(Shop object1, Shop object2) {
				int result = Float.compare(object1.distance, object2.distance);
				if (result == 0) {
					result = object1.city.compareTo(object2.city);
				}
				return result;
			}
		};
		Collections.sort(ordered, comparator);
		
		return ordered;
	}

	private static ArrayList<Shop> getShownShops(ArrayList<Shop> shops){
		// Keeps the first ten as a new list. A shorter list is published as it is, so the caller
		// and filteredShops then share the same list.
		if (shops.size() > NEAREST_SHOPS_SHOWN) {
			filteredShops = new ArrayList<Shop>(shops.subList(0, NEAREST_SHOPS_SHOWN));
		} else {
			filteredShops = shops;
		}
		return filteredShops;
	}

	public static ArrayList<Shop> getNearestShopsForZipcode(String zipCode) {
		ArrayList<Shop> ordered = sortShopsByDistanceAndCity();
		
		int ZIPCODE_SIZE = 4;
        int replacedPos = 0;
		// A shop matches when the first four characters of its zip code equal the given code,
		// ignoring case. Matching shops are moved to the front in the order they were found, so
		// they keep their distance order. For example, with [A,B,C] where B and C match, B goes to
		// index 0 and is removed from index 2, giving [B,A,C]; C then goes to index 1, giving
		// [B,C,A].
		for (int i = 0; i < ordered.size(); i++) {
			Shop currentShop = ordered.get(i);
			String currentZipcode = currentShop.zipCode;
			if (currentZipcode.length() > ZIPCODE_SIZE) {
				currentZipcode = currentZipcode.substring(0, ZIPCODE_SIZE);
			}
			if (currentZipcode.equalsIgnoreCase(zipCode)) {
				//move current shop to the top of the list + after similar shop (by zip code)
				ordered.add(replacedPos++, ordered.get(i));
				ordered.remove(i+1);
			} 
		}
		
		return getShownShops(ordered);
	}

	public static ArrayList<Shop> getNearestShops() {
		ArrayList<Shop> ordered = sortShopsByDistanceAndCity();
		return getShownShops(ordered);
	}

	public static ArrayList<Shop> getShopsByZipCode(String zipcode, Context context) {

		// A short code is scaled up to four digits, so "12" becomes 12 times 100, which is 1200,
		// before it is compared against the area ranges.
		int zipCodeAsNumber = Integer.valueOf(zipcode);
		if (zipcode.length() < 4) {
			zipCodeAsNumber *= Math.pow(10, 4 - zipcode.length());
		}
		InputStream isZipCode;
		try {
			isZipCode = context.getAssets().open("zipCodeAreas.xml");
			ZipCodeXMLParser parser = new ZipCodeXMLParser();
			if (parser.parseInputStream(isZipCode)) {
				for (ZipCodeXMLParser.ZipCode code : parser.getZipCodes()) {
					// Each area range that contains the number recomputes every shop's distance
					// from that area's point, so the last matching range wins. With no match, the
					// distances left from before are used.
					if (zipCodeAsNumber >= code.from && zipCodeAsNumber <= code.to) {
						Location zipCodeLocation = new Location("");
						zipCodeLocation.setLatitude(code.latitude);
						zipCodeLocation.setLongitude(code.longitude);
						calculateDistance(zipCodeLocation);
					}
				}
			}
		} catch (IOException e) {
			FileUtil.appendLog(e.getStackTrace());
		    e.printStackTrace();
		}

		return getNearestShopsForZipcode(zipcode);
	}

	public static void setCurrentLocation(Location currentLocation) {
		HVShopManager.m_currentLocation = currentLocation;
		locationUpdatedTime = Calendar.getInstance();
	}

	public static Location getCurrentLocation() {
		Calendar rightNow = Calendar.getInstance();

		// 3 × 1000 × 60 = 180000 ms. The absolute difference also treats a clock moved backwards
		// by more than three minutes as stale.
		final int UPDATED_TIME_INTERVAL = 3 * 1000 * 60; //3 min

		if (locationUpdatedTime == null
				|| Math.abs(rightNow.getTimeInMillis() - locationUpdatedTime.getTimeInMillis()) > UPDATED_TIME_INTERVAL) {
			// A location set four minutes ago is cleared here, and every caller then gets null
			// until setCurrentLocation is called again.
			HVShopManager.m_currentLocation = null;
		}

		return m_currentLocation;
	}
}
