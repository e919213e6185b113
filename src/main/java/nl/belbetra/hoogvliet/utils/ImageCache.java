/*
 * Keeps downloaded banner, discount and recipe images as files in five directories, under external
 * storage when it is mounted and under the app's files directory otherwise. The single instance is
 * built on the first getInstance call. That build picks the directories and deletes files older
 * than their storage time, which is eight hours for banners and thirty days for the others.
 * getImage applies the same age limit when reading, saveImageToCache writes under the same name
 * scheme, and clearSDCardCache empties all five directories.
 */
package nl.belbetra.hoogvliet.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import nl.dornevio.android.util.FileUtil;
import nl.belbetra.hoogvliet.app.HoogvlietApplication;

//*************************************************************************************************
public class ImageCache
//*************************************************************************************************
{
	public enum CacheStorageType
	{
		UNKNOWN,
		INTERNAL,
		EXTERNAL
	}
	
	/**
	 * The image type constants pick both the directory and, in getImage, the storage time.
	 */
	public static final int IMAGE_TYPE_UNKNOWN = 0;

	public static final int IMAGE_TYPE_BANNER = IMAGE_TYPE_UNKNOWN + 1;
	public static final int IMAGE_TYPE_DISCOUNT_SMALL = IMAGE_TYPE_BANNER + 1;
	public static final int IMAGE_TYPE_DISCOUNT_LARGE = IMAGE_TYPE_DISCOUNT_SMALL + 1;
	public static final int IMAGE_TYPE_RECIPE_SMALL = IMAGE_TYPE_DISCOUNT_LARGE + 1;
	public static final int IMAGE_TYPE_RECIPE_LARGE = IMAGE_TYPE_RECIPE_SMALL + 1;

	private static final String cstrBaseImagesDirectory = "images";
	private static final String cstrBannersDirectory = "/banners";
	private static final String cstrDiscountsDirectory = "/discounts";
	private static final String cstrMenusDirectory = "/menu";
	private static final String cstrSizePrefixLarge = "/large";
	private static final String cstrSizePrefixSmall = "/small";
	/**
	 * Appended to the full original name, so "logo.png" is stored as "logo.png_hoog".
	 */
	private static final String cstrExtensionPostfix = "_hoog";

	/**
	 * 30 days is 2,592,000,000 ms, which is more than the int maximum, so the 1000L literal keeps
	 * the product in long arithmetic. The eight-hour value, 28,800,000 ms, fits in an int.
	 */
	private static final long STORAGE_TIME_DISCOUNTS_AND_MENU = 1000L * 60 * 60 * 24 * 30;//30 days
	private static final long STORAGE_TIME_BANNERS = 1000 * 60 * 60 * 8;//8 hours

	private static ImageCache m_instance = null;
	/**
	 * Static and set in initCache, so getCacheType reports UNKNOWN until the first getInstance
	 * call.
	 */
	private static CacheStorageType m_nCacheType = CacheStorageType.UNKNOWN;

	private File m_dirBanners = null;
	private File m_dirDiscountsSmall = null;
	private File m_dirDiscountsLarge = null;
	private File m_dirMenuSmall = null;
	private File m_dirMenuLarge = null;

	private ImageCache()
	{
		initCache();
	}

	/**
	 * Created on the first call, and only then does initCache run its clean-up of expired files.
	 */
	public static ImageCache getInstance()
	{
		if (m_instance == null)
		{
			m_instance = new ImageCache();
		}
		return m_instance;
	}
	
	/**
	 * Age is measured from each file's last-modified time. For example, a banner written nine
	 * hours ago exceeds the eight-hour limit and is deleted. A path that is not a directory is
	 * skipped.
	 */
	private static void deleteFilesWithExpiredStorageTime(File fDirectory, long uTime)
	{
		if (fDirectory.isDirectory())
		{
			long uCurrentTime = new Date().getTime();
	        File[] lstImageFiles = fDirectory.listFiles();
			for (File fImage : lstImageFiles)
			{
				if ((uCurrentTime - fImage.lastModified()) > uTime)
				{
					fImage.delete();
				}
			}
		}
	}
	
	private void initCache()
	{
		// Every path is the library root directory plus "images" and a type subfolder, with a size
		// subfolder for discounts and menus. Each path is then resolved against the storage root
		// chosen below.
		String strBannersDir = FileUtil.getRootDirectory() + cstrBaseImagesDirectory + cstrBannersDirectory;
		String strDiscountsDirSmall = FileUtil.getRootDirectory() + cstrBaseImagesDirectory + cstrDiscountsDirectory + cstrSizePrefixSmall;
		String strDiscountsDirLarge = FileUtil.getRootDirectory() + cstrBaseImagesDirectory + cstrDiscountsDirectory + cstrSizePrefixLarge;
		String strMenuDirSmall = FileUtil.getRootDirectory() + cstrBaseImagesDirectory + cstrMenusDirectory + cstrSizePrefixSmall;
		String strMenuDirLarge = FileUtil.getRootDirectory() + cstrBaseImagesDirectory + cstrMenusDirectory + cstrSizePrefixLarge;
		String cacheState = Environment.getExternalStorageState(); 

		File rootDirectory = null;
		if (Environment.MEDIA_MOUNTED.equals(cacheState))
		{
			// We can read and write the directories
			m_nCacheType = CacheStorageType.EXTERNAL;
			rootDirectory = Environment.getExternalStorageDirectory();
		}
		else
		{
			// Load another directories, probably local memory
			m_nCacheType = CacheStorageType.INTERNAL;
			rootDirectory = HoogvlietApplication.getContext().getFilesDir();
		}

		// and try them
		m_dirBanners = FileUtil.getDirectory(rootDirectory, strBannersDir);
		m_dirDiscountsSmall = FileUtil.getDirectory(rootDirectory, strDiscountsDirSmall);
		m_dirDiscountsLarge = FileUtil.getDirectory(rootDirectory, strDiscountsDirLarge);
		m_dirMenuSmall = FileUtil.getDirectory(rootDirectory, strMenuDirSmall);
		m_dirMenuLarge = FileUtil.getDirectory(rootDirectory, strMenuDirLarge);
		
		deleteFilesWithExpiredStorageTime(m_dirBanners, STORAGE_TIME_BANNERS);
		deleteFilesWithExpiredStorageTime(m_dirDiscountsSmall, STORAGE_TIME_DISCOUNTS_AND_MENU);
		deleteFilesWithExpiredStorageTime(m_dirDiscountsLarge, STORAGE_TIME_DISCOUNTS_AND_MENU);
		deleteFilesWithExpiredStorageTime(m_dirMenuSmall, STORAGE_TIME_DISCOUNTS_AND_MENU);
		deleteFilesWithExpiredStorageTime(m_dirMenuLarge, STORAGE_TIME_DISCOUNTS_AND_MENU);
	}

	public static CacheStorageType getCacheType(){
		return m_nCacheType;
	}

	/**
	 * Returns null when the file is missing, older than its storage time or unreadable. An expired
	 * file is left on disk here and is only removed by the clean-up in initCache. A type with no
	 * case falls back to an empty directory path and the thirty-day limit.
	 */
	public Bitmap getImage(String name, int type)
	{
		try{
			String strRelatedPath = "";
			long uStorageTime = STORAGE_TIME_DISCOUNTS_AND_MENU;
			switch (type)
			{
			case IMAGE_TYPE_BANNER:
				strRelatedPath = m_dirBanners.getPath();
				uStorageTime = STORAGE_TIME_BANNERS;
				break;
			case IMAGE_TYPE_DISCOUNT_SMALL:
				strRelatedPath = m_dirDiscountsSmall.getPath();
				break;
			case IMAGE_TYPE_DISCOUNT_LARGE:
				strRelatedPath = m_dirDiscountsLarge.getPath();
				break;
			case IMAGE_TYPE_RECIPE_SMALL:
				strRelatedPath = m_dirMenuSmall.getPath();
				break;
			case IMAGE_TYPE_RECIPE_LARGE:
				strRelatedPath = m_dirMenuLarge.getPath();
				break;
			default:
				break;
			}
			File fCachedImage = new File(strRelatedPath + "/" + name + cstrExtensionPostfix);
			if (fCachedImage.exists())
			{
				long uCurrentDate = new Date().getTime();
				long uTimeInterval = uCurrentDate - fCachedImage.lastModified();
				if (uTimeInterval < uStorageTime)
				{
					FileInputStream strmCachedImage = new FileInputStream(fCachedImage);
					// The stream is closed after decoding. decodeStream returns null if the file
					// is not a readable image.
					Bitmap bitmap = BitmapFactory.decodeStream(strmCachedImage);
					strmCachedImage.close();
					return bitmap;
				}
			}
		}
		catch (IOException e)
		{
            FileUtil.appendLog(e.getStackTrace());
		}
		
		return null;
	}

	/**
	 * The name must be the same one later passed to getImage with the same type, because both
	 * build the path the same way.
	 */
	public void saveImageToCache(Bitmap bmImage, String name, int type)
	{
		try{
			String strRelatedPath = "";
			switch (type)
			{
			case IMAGE_TYPE_BANNER:
				strRelatedPath = m_dirBanners.getPath();
				break;
			case IMAGE_TYPE_DISCOUNT_SMALL:
				strRelatedPath = m_dirDiscountsSmall.getPath();
				break;
			case IMAGE_TYPE_DISCOUNT_LARGE:
				strRelatedPath = m_dirDiscountsLarge.getPath();
				break;
			case IMAGE_TYPE_RECIPE_SMALL:
				strRelatedPath = m_dirMenuSmall.getPath();
				break;
			case IMAGE_TYPE_RECIPE_LARGE:
				strRelatedPath = m_dirMenuLarge.getPath();
				break;
			default:
				break;
			}
			
			FileOutputStream fileImage = new FileOutputStream(new File(strRelatedPath + "/" + name + cstrExtensionPostfix));

			// The format comes from the text after the last dot, compared case-sensitively.
			// "a.png" is saved as PNG, while "a.PNG", "a.jpg" and a name with no dot (where
			// lastIndexOf gives -1 and the whole name is compared) are saved as JPEG.
			int nDotIndex = name.lastIndexOf('.');
			String strExtension = name.substring(nDotIndex + 1);
			if (strExtension.compareTo("png") == 0)
			{
				// Quality 100 is passed for both formats.
				bmImage.compress(Bitmap.CompressFormat.PNG, 100, fileImage);
			}
			else
			{
				bmImage.compress(Bitmap.CompressFormat.JPEG, 100, fileImage);
			}
			fileImage.close();
		}
		catch (IOException e)
		{
            FileUtil.appendLog(e.getStackTrace());
		}
	}

	/**
	 * Stops at the first file that cannot be deleted and returns false. The directories themselves
	 * are kept; a missing one is skipped and an unreadable one gives false.
	 */
	public boolean clearSDCardCache()
	{
		ArrayList<File> allImages = new ArrayList<File>();
		allImages.add(m_dirBanners);
		allImages.add(m_dirDiscountsSmall);
		allImages.add(m_dirDiscountsLarge);
		allImages.add(m_dirMenuSmall);
		allImages.add(m_dirMenuLarge);

		for (File imageDirectory : allImages)
		{
			File[] lstImageFiles = imageDirectory.listFiles();
			// A missing directory holds nothing to delete; an unreadable one cannot be cleared.
			if (lstImageFiles == null)
			{
				if (imageDirectory.exists())
				{
					return false;
				}
				continue;
			}
			for (File image : lstImageFiles)
			{
				if (!image.delete())
				{
					return false;
				}
			}
		}
		return true;
	}

}
