/*
 * Runs image downloads one at a time on a single background thread fed by a shared static queue.
 * registerDownloadRequest queues a request unless one with the same id is already waiting, and it
 * starts a worker when none is running. The worker reads the head of the queue and downloads it
 * only if some ImageView in ImageManager's target map still wants that id. It then decodes the
 * image, saves it to ImageCache, adds it to ImageManager's map and posts a message, and removes
 * the request afterwards. The queue list is also the lock that guards the worker reference.
 */
package nl.belbetra.hoogvliet.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import nl.dornevio.android.util.FileUtil;

public class BackgroundImageDownloader {
	private static final String cstrImagesHost = "http://assets.shop.example/";
	private static final String cstrBannerImagesBaseUrl = "http://assets.shop.example/store/banners/";
	
	private static final String cstrImageSizePrefixSmall = "small/";
	private static final String cstrImageSizePrefixLarge = "large/";
	private static final String cstrDiscountImagesBaseUrl = "http://assets.shop.example/images/discount/store/";
	private static final String cstrRecipeImagesBaseUrl = "http://assets.shop.example/images/menu/";
	
	/**
	 * Lock for both this list and m_thrdImageDownloader; every change to either is made while
	 * holding it.
	 */
	private static ArrayList<ImageDownloadRequest> m_lstImageRequests = new ArrayList<ImageDownloadRequest>();
	private static ImageDownloader m_thrdImageDownloader = null;

	/**
	 * The worker checks isInterrupted between its steps, so it stops at its next check instead of
	 * at once, while pending requests are dropped here.
	 */
	public static void clearRequestsQueue() {
		synchronized (m_lstImageRequests) {
			if (m_thrdImageDownloader != null) {
				if (Thread.State.TERMINATED != m_thrdImageDownloader.getState()) {
					m_thrdImageDownloader.interrupt();
				}
			}
			m_thrdImageDownloader = null;
			m_lstImageRequests.clear();
		}
	}

	public static void registerDownloadRequest(
			ImageDownloadRequest objDownloadRequest) {

		if (objDownloadRequest == null) {
			return;
		}

		synchronized (m_lstImageRequests) {
			boolean bRequestInQueue = false;

			// Duplicates are found by exact request id; a duplicate is not added, but it can still
			// start a worker below.
			for (int i = 0; i < m_lstImageRequests.size(); i++) {
				if (m_lstImageRequests.get(i).isEqualToRequest(
						objDownloadRequest)) {
					bRequestInQueue = true;
					break;
				}
			}

			if (!bRequestInQueue) {
				m_lstImageRequests.add(objDownloadRequest);
			}

			// A worker that found the queue empty has dropped its reference under this lock.
			if (m_thrdImageDownloader == null
					|| Thread.State.TERMINATED == m_thrdImageDownloader.getState()) {
				m_thrdImageDownloader = new ImageDownloader();
				// Priority 3 sits below Thread.NORM_PRIORITY (5).
				m_thrdImageDownloader.setPriority(3);
				m_thrdImageDownloader.start();
			}
		}
	}

	/**
	 * An unknown type leaves the empty string, and replacing inside an empty string yields an
	 * empty base; small and large variants add their size folder to the recipe or discount base.
	 */
	private static String getBaseUrlForImageType(int nImageType) {
		String strUrl = "";

		switch (nImageType) {
		case ImageCache.IMAGE_TYPE_BANNER:
			strUrl = cstrBannerImagesBaseUrl;
			break;
		case ImageCache.IMAGE_TYPE_RECIPE_SMALL:
			strUrl = cstrRecipeImagesBaseUrl + cstrImageSizePrefixSmall;
			break;
		case ImageCache.IMAGE_TYPE_RECIPE_LARGE:
			strUrl = cstrRecipeImagesBaseUrl + cstrImageSizePrefixLarge;
			break;
		case ImageCache.IMAGE_TYPE_DISCOUNT_SMALL:
			strUrl = cstrDiscountImagesBaseUrl + cstrImageSizePrefixSmall;
			break;
		case ImageCache.IMAGE_TYPE_DISCOUNT_LARGE:
			strUrl = cstrDiscountImagesBaseUrl + cstrImageSizePrefixLarge;
			break;
		}
		// the system property hoogvliet.images may replace the image host
		return strUrl.replace(cstrImagesHost, System.getProperty("hoogvliet.images", cstrImagesHost));
	}

	/**
	 * For example, menu id 42 gives the large recipe base followed by "42.jpg".
	 */
	public static String getImageUrlForMenuWithId(long uMenuId) {
		String strBaseUrl = getBaseUrlForImageType(ImageCache.IMAGE_TYPE_RECIPE_LARGE);
		return String.format("%s%d.jpg", strBaseUrl, uMenuId);
	}
	
	public static String getImageUrlForDiscountArticleWithId(long dArticleId) {
		String strBaseUrl = getBaseUrlForImageType(ImageCache.IMAGE_TYPE_DISCOUNT_LARGE);
		return String.format("%s%d.jpg", strBaseUrl, dArticleId);
	}

	/**
	 * True when a worker exists and is alive or has not yet terminated, such as a thread created
	 * but not yet started; it reads the field without taking the lock.
	 */
	public static boolean isThreadInProccessing() {
		boolean bProccessing = false;

		if (m_thrdImageDownloader != null) {
			if (m_thrdImageDownloader.isAlive()) {
				bProccessing = true;
			} else {
				if (m_thrdImageDownloader.getState() != Thread.State.TERMINATED) {
					bProccessing = true;
				}
			}
		}
		return bProccessing;
	}

	public static class ImageDownloadRequest {
		private String m_strUrl = null;
		private ImageManager.ImageRequest m_objRequest = null;

		public ImageDownloadRequest(ImageManager.ImageRequest objRequest) {
			this.m_objRequest = objRequest;
			// The base URL is fixed here from the image type; the worker appends the image name
			// when it downloads.
			m_strUrl = BackgroundImageDownloader
					.getBaseUrlForImageType(objRequest.getImageType());
		}

		public String getRequestId() {
			return m_objRequest.getRequestId();
		}

		/**
		 * Matching is case-sensitive here, while the worker matches ids against ImageViews
		 * ignoring case.
		 */
		public boolean isEqualToRequest(ImageDownloadRequest objAnotherRequest) {
			return getRequestId().compareTo(objAnotherRequest.getRequestId()) == 0;
		}
	}

	private static class ImageDownloader extends Thread {

		private ImageDownloadRequest m_objDownloadRequest = null;
		private Bitmap m_bmTargetImage = null;

		@Override
		public void run() {
			boolean bRequestsInQueue = true;

			while (bRequestsInQueue && !isInterrupted()) {
				try {

					synchronized (m_lstImageRequests) {
						if (m_lstImageRequests.size() > 0) {
							// The head is only read, not removed, so while it downloads a new
							// request with the same id is still treated as a duplicate.
							m_objDownloadRequest = m_lstImageRequests.get(0);
						}
					}

					if (m_objDownloadRequest == null) {
						continue;
					}

					boolean bImageShouldBeDownloaded = false;

					// A request that no view is waiting for is removed below without any download.
					HashMap<ImageView, String> aImageViews = ImageManager
							.getTargetImageViews();
					synchronized (aImageViews) {
						Set<ImageView> lstImageViews = aImageViews.keySet();
						if (lstImageViews != null) {
							for (ImageView objImageView : lstImageViews) {
								if (aImageViews.containsKey(objImageView)) {
									String strImageId = aImageViews
											.get(objImageView);
									if (strImageId.equalsIgnoreCase(m_objDownloadRequest
											.getRequestId())) {
										bImageShouldBeDownloaded = true;
										break;
									}
								}
							}
						}
					}

					if (bImageShouldBeDownloaded) {
						URL urlAddress = new URL(
								m_objDownloadRequest.m_strUrl
										+ m_objDownloadRequest.m_objRequest
												.getImageName());
						if (isInterrupted()) {
							return;
						}
						InputStream iStream = urlAddress.openStream();

						// FlushedInputStream keeps skip from stopping early, so BitmapFactory can
						// jump over bytes in the stream.
						m_bmTargetImage = BitmapFactory
								.decodeStream(new FlushedInputStream(iStream));

						iStream.close();
						if (isInterrupted()) {
							return;
						}

						// A null decode saves nothing and sends no message; the request is simply
						// removed below and is not marked failed.
						if (m_bmTargetImage != null) {
							ImageCache.getInstance().saveImageToCache(
									m_bmTargetImage,
									m_objDownloadRequest.m_objRequest
											.getImageName(),
									m_objDownloadRequest.m_objRequest
											.getImageType());
							if (isInterrupted()) {
								return;
							}

							String strRequestId = m_objDownloadRequest.m_objRequest
									.getImageId();
							ImageManager.addImageWithKeyToHashmap(
									m_bmTargetImage, strRequestId);
							if (isInterrupted()) {
								return;
							}

							ImageManager
									.sendMessageWithRequestId(m_objDownloadRequest.m_objRequest);
						}
					}

					if (isInterrupted()) {
						return;
					}

					try {
						synchronized (m_lstImageRequests) {
							if (m_lstImageRequests.size() > 0) {
								m_lstImageRequests
										.remove(m_objDownloadRequest);
							}

							if (m_lstImageRequests.size() == 0) {
								bRequestsInQueue = false;
								if (m_thrdImageDownloader == this) {
									m_thrdImageDownloader = null;
								}
								break;
							}
						}
					} catch (Exception e) {
						e.getStackTrace();
						FileUtil.appendLog(e.getStackTrace());

						bRequestsInQueue = false;
					}

				} catch (Exception e) {

					// Any exception in the steps above, such as an IOException from openStream,
					// removes the current request, marks it failed and still notifies
					// ImageManager.
					FileUtil.appendLog(e.getStackTrace());

					if (m_objDownloadRequest != null) {
						if (m_objDownloadRequest.m_objRequest != null) {
							// As after a download, the thread ends once the queue is empty.
							synchronized (m_lstImageRequests) {
								m_lstImageRequests.remove(m_objDownloadRequest);
								if (m_lstImageRequests.size() == 0) {
									bRequestsInQueue = false;
									if (m_thrdImageDownloader == this) {
										m_thrdImageDownloader = null;
									}
								}
							}

							// image failed to download
							m_objDownloadRequest.m_objRequest.failed = true;
							ImageManager
									.sendMessageWithRequestId(m_objDownloadRequest.m_objRequest);
						}
					}
				}
			}
		}

		/**
		 * Wraps a stream so that skip keeps going until it has skipped n bytes or reaches end of
		 * stream.
		 */
		static class FlushedInputStream extends FilterInputStream {
			public FlushedInputStream(InputStream inputStream) {
				super(inputStream);
			}

			@Override
			public long skip(long n) throws IOException {
				long totalBytesSkipped = 0L;
				while (totalBytesSkipped < n) {
					// When the inner skip returns 0, one byte is read and counted; for example,
					// skipping 10 bytes when the inner skip keeps returning 0 reads and counts ten
					// single bytes, or stops early at end of stream.
					long bytesSkipped = in.skip(n - totalBytesSkipped);
					if (bytesSkipped == 0L) {
						int by = read();
						if (by < 0) {
							break; // we reached EOF
						} else {
							bytesSkipped = 1; // we read one byte
						}
					}
					totalBytesSkipped += bytesSkipped;
				}
				return totalBytesSkipped;
			}
		}
	}
}
