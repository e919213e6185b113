/*
 * Sorts the device screen, using its DisplayMetrics, into a density and a named pixel resolution
 * held in static fields, and works out from the resolution whether double-resolution images should
 * be shown. Until setScreenParams has been called, the getters return UNKNOWN and false.
 */
package nl.belbetra.hoogvliet.utils;

import android.util.DisplayMetrics;

/**
 * Display manager. It should handle screen density, screen resolution
 * specific features
 * 
 */
public class DisplayManager {

	/**
	 * Each value carries its DisplayMetrics density constant, and UNKNOWN carries 0.
	 */
	public enum ScreenDensity {
		UNKNOWN(0), LDPI(DisplayMetrics.DENSITY_LOW), MDPI(DisplayMetrics.DENSITY_MEDIUM), HDPI(DisplayMetrics.DENSITY_HIGH);

		int m_nDpi = 0;
		ScreenDensity(int nDensity) {
			m_nDpi = nDensity;
		}
		
		public int getDpi() {
			return m_nDpi;
		}
	}

	public enum ScreenSize {
		UNKNOWN, 
		QVGA, 
		WQVGA400, 
		WQVGA432, 
		HVGA, 
		WVGA800, 
		WVGA854
	}

	private static ScreenDensity m_eScreenDensity = ScreenDensity.UNKNOWN;
	private static ScreenSize m_eScreenSize = ScreenSize.UNKNOWN;
	
	
	private static boolean m_bShowDoubleResolutionImages = false;
	
	/**
	 * Null metrics change nothing; a density or a size that matches no case keeps the value set
	 * before, which is UNKNOWN on the first call.
	 */
	public static void setScreenParams(DisplayMetrics objDisplayMetrics) {

		if (objDisplayMetrics != null) {
			int nDensity = objDisplayMetrics.densityDpi;

			if (nDensity == DisplayMetrics.DENSITY_LOW) {
				m_eScreenDensity = ScreenDensity.LDPI;
			} else if (nDensity == DisplayMetrics.DENSITY_MEDIUM) {
				m_eScreenDensity = ScreenDensity.MDPI;
			} else if (nDensity == DisplayMetrics.DENSITY_HIGH) {
				m_eScreenDensity = ScreenDensity.HDPI;
			}

			int nScreenWidth = objDisplayMetrics.widthPixels;
			int nScreenHeight = objDisplayMetrics.heightPixels;

			// Only exact portrait pixel sizes match: 240x400 gives WQVGA400 and 480x800 gives
			// WVGA800, while a landscape 800x480 matches no case.
			if (nScreenWidth == 240) {
				if (nScreenHeight == 320) {
					m_eScreenSize = ScreenSize.QVGA;
				} else if (nScreenHeight == 400) {
					m_eScreenSize = ScreenSize.WQVGA400;
				} else if (nScreenHeight == 432) {
					m_eScreenSize = ScreenSize.WQVGA432;
				}
			} else if (nScreenWidth == 320 && nScreenHeight == 480) {
				m_eScreenSize = ScreenSize.HVGA;
			} else if (nScreenWidth == 480) {
				if (nScreenHeight == 800) {
					m_eScreenSize = ScreenSize.WVGA800;
				} else if (nScreenHeight == 854) {
					m_eScreenSize = ScreenSize.WVGA854;
				}
			}
			
			 // This is worked out again on each call from the stored size, so it is true only when
			 // the size is WVGA800 or WVGA854.
			 m_bShowDoubleResolutionImages = (m_eScreenSize == ScreenSize.WVGA800 ||
					 m_eScreenSize == ScreenSize.WVGA854);
		}
	}

	public static boolean shouldShowDoubleResolutionImages() {
		return m_bShowDoubleResolutionImages;
	}
	
	
	public static ScreenDensity getScreenDensity() {
		return m_eScreenDensity;
	}

	public static ScreenSize getScreenSize() {
		return m_eScreenSize;
	}
	
}
