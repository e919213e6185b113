/*
 * Loads images into ImageViews. A memory cache hit is shown at once; otherwise the view is
 * recorded against a request id, the request is queued, and a low-priority worker thread drains
 * the queue, reading each image from ImageCache on the device or handing it to
 * BackgroundImageDownloader. Finished requests are posted to a Handler, which sets the bitmap on
 * every view still waiting for that exact request id. The memory cache is capped by total pixel
 * area and evicts the oldest keys first. The view map, request queue, worker reference and cache
 * are static state shared by callers, the worker and the handler, each guarded by its own lock.
 */
package nl.belbetra.hoogvliet.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import nl.dornevio.android.util.FileUtil;
import nl.belbetra.service.BelbeTraManager;

public class ImageManager {
	
	/**
	 * Cap on the summed width*height of all bitmaps in the memory cache, not on bytes; for
	 * example, 250000 is one 500x500 bitmap.
	 */
	private static final long MAX_ALLOCATED_AREA = 250000L;
	/**
	 * Home banner suffixes chosen by screen size in loadHomeBannerImage; other screen sizes get no
	 * suffix.
	 */
	private static final String POSTFIX_800 = "-400";
	private static final String POSTFIX_854 = "-454";
    /**
     * Appended to menu, products and information banner names when DisplayManager asks for
     * double-resolution images, e.g. "menu-banner-2x.png".
     */
    private static final String DOUBLE_RESOLUTION_POSTFIX = "-2x";
    private static final String EXTENSION_PNG = ".png";
    private static final String EXTENSION_JPG = ".jpg";
    
	private static final String cstrHomeBannerImageName = "home-banner";
    private static final String cstrProductsBannerImageName = "products-banner";
    private static final String cstrInformationBannerImageName = "information-banner";
    private static final String cstrMenuBannerImageName = "menu-banner";

	/**
	 * Last themed home banner name built; the handler compares failed requests with it to fall
	 * back to the unthemed banner.
	 */
	private static String strHomeBannerNameForCurrentTheme = null;
	
	/**
	 * Worker threads add and evict while the UI thread reads: single calls lock the map, and
	 * whatever adds, evicts or clears also holds the class's lock.
	 */
	private static Map<String,Bitmap> m_mapImagesInMemory = Collections.synchronizedMap(new HashMap<String,Bitmap>());
	/**
	 * Cache keys in insertion order, index 0 being the oldest; reduceCacheSize evicts from the
	 * front.
	 */
	private static ArrayList<String> m_listImageTimeStamp = new ArrayList<String>();
	/**
	 * Running pixel-area total of cached bitmaps; every 11th reduceCacheSize call rebuilds it from
	 * the map.
	 */
	private static long m_lAllocatedArea = 0L;
	private static long m_reduceCacheSizeCounter = 0L;
	
	/**
	 * Each view maps to the one request id it is waiting for; registering a view again replaces
	 * its entry.
	 */
	private static HashMap<ImageView,String> m_mapClientImageViews = new HashMap<ImageView,String>();
	
	/**
	 * Pending requests, with at most one per image id; the worker always takes index 0.
	 */
	private static ArrayList<ImageRequest> m_lstImageRequests = new ArrayList<ImageRequest>();
	
	/**
	 * Scratch list used only inside the handler to remove served views after iterating the key
	 * set, since removing during that iteration would throw ConcurrentModificationException.
	 */
	private static ArrayList<ImageView> m_lstGarbageForServedViews = new ArrayList<ImageView>();
	
	/**
	 * Current worker, or null; it is replaced and cleared under the m_lstImageRequests lock.
	 */
	private static ImageRequestProcessor m_thrdRequestProcessor = null;
	
	/**
	 * Returns the live map, not a copy; the lock covers only the return, so callers iterating it
	 * must synchronize on it themselves.
	 */
	public static HashMap<ImageView,String> getTargetImageViews() {
		
		synchronized(m_mapClientImageViews) {
			
			return m_mapClientImageViews;
		}
	}
	
	/**
	 * Dropping a view's entry means the handler never sets a bitmap on it, and the worker skips
	 * requests no other view still awaits.
	 */
	public static void removeTargetView(ImageView view) {
		
		if (view != null) {
			
			synchronized(m_mapClientImageViews) {
				
				if (m_mapClientImageViews.containsKey(view)) {
					
					m_mapClientImageViews.remove(view);
				}
			}
		}
	}
	
	public static void deleteViewFromQueue(ImageView view) {
		
		synchronized(m_mapClientImageViews) {
			
			m_mapClientImageViews.remove(view);
		}
	}
	
	/**
	 * True while a worker exists that has not reached TERMINATED (so a NEW, not yet started thread
	 * counts) or while the downloader is busy.
	 */
	public static boolean isThreadInProccessing() {
		
		boolean result = false;
		
		if (m_thrdRequestProcessor != null) {
			
			if (m_thrdRequestProcessor.isAlive()) {
				
				result = true;
			}
			else
			if (m_thrdRequestProcessor.getState() != Thread.State.TERMINATED) {
				
				result = true;
			}
		}

		if (BackgroundImageDownloader.isThreadInProccessing()) {
			
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Runs on the caller's thread. Any earlier entry for the view is removed first, so an answer
	 * to an older request cannot overwrite the newer image.
	 */
	private static void registerImageRequest(ImageRequest request,ImageView targetView) {
		
		if (targetView != null && request != null) {
			
			LogUtils.logDebug(ImageManager.class.getName(),"Try to get image \"%s\"",request.m_strImageName);
			
			synchronized(m_mapClientImageViews) {
				
				if (m_mapClientImageViews.containsKey(targetView)) {
					
					m_mapClientImageViews.remove(targetView);
				}
			}
			
			// With no explicit size, the size comes from the view's current drawable; with no
			// drawable both become 0 and getScaledImage leaves the bitmap unscaled.
			if (request.m_nImageWidth <= 0 || request.m_nImageHeight <= 0) {
				setRequestDimensionsFromImageView(request, targetView);
			}
				
			// Must come after the size is settled, because getRequestId caches its string on first
			// use.
			String strImageId = request.getImageId();
			
			// Is this requested image already in cache in memory?
			Bitmap image = m_mapImagesInMemory.get(strImageId);
			
			if (image != null) {
				
				if (request.m_nImageType == ImageCache.IMAGE_TYPE_BANNER) {
					
					// Banner fit: for an 800x200 image in a 400x200 view, 2.0 > 1.0, so the height
					// is capped at 200; otherwise the width is capped.
					if (((float)image.getWidth()) / ((float)targetView.getWidth()) > 
							((float)image.getHeight()) / ((float)targetView.getHeight())) {
						
						targetView.setMaxHeight(image.getHeight());
					}
					else {
						
						targetView.setMaxWidth(image.getWidth());
					}
					
					targetView.setImageBitmap(image);
				}
				else {
					targetView.setImageBitmap(getScaledImage(image,request.m_nImageWidth,request.m_nImageHeight));
				}
				
				LogUtils.logDebug(ImageManager.class.getName(),"Requested image was found in hashmap in memory [%s]",request.m_strImageName);
			}
			else {
				
				if (request.m_nImageType == ImageCache.IMAGE_TYPE_BANNER) {
					
					// Marks the view so that the handler later applies the same banner fit.
					targetView.setTag("banner");
				}

				synchronized(m_mapClientImageViews) {
					
					m_mapClientImageViews.put(targetView,request.getRequestId());
				}
				
				synchronized(m_lstImageRequests) {
					
					// Removing inside the for-each is followed at once by break, so the iterator
					// is never advanced after the change.
					for (ImageRequest registeredRequest : m_lstImageRequests) {
						
						if (registeredRequest.getImageId().compareTo(strImageId) == 0) {
							
							m_lstImageRequests.remove(registeredRequest);
							break;
						}
					}
					
					m_lstImageRequests.add(request);
				
					LogUtils.logDebug(ImageManager.class.getName(),"Image Request was added to queue [%s]",request.m_strImageName);
				
					// A NEW or running thread will pick up the queued request, so only a missing or
					// finished thread is replaced. A thread that found the queue empty has dropped
					// its reference under this lock.
					if (m_thrdRequestProcessor == null || m_thrdRequestProcessor.getState() == Thread.State.TERMINATED) {
						
						m_thrdRequestProcessor = new ImageRequestProcessor();
						m_thrdRequestProcessor.setPriority(Thread.MIN_PRIORITY);
						m_thrdRequestProcessor.start();
					}
				}
			}
		}
	}

	private static void setRequestDimensionsFromImageView(ImageRequest request,ImageView imageView) {
		
		Drawable contentImage = imageView.getDrawable();
		
		if (contentImage != null) {
			
			int nWidth = contentImage.getMinimumWidth();
			int nHeight = contentImage.getMinimumHeight();
			
			request.m_nImageWidth = nWidth;
			request.m_nImageHeight = nHeight;
		}
		else {
			
			request.m_nImageWidth = 0;
			request.m_nImageHeight = 0;
		}
	}

	/**
	 * Scales only when both width and height differ and both targets are positive: 100x80 to 50x40
	 * is scaled, but 100x80 to 100x40 is returned unchanged because the widths match.
	 */
	public static Bitmap getScaledImage(Bitmap bmImage,int nWidth,int nHeight) {
		
		if (bmImage != null) {
			
			if (bmImage.getWidth() != nWidth && bmImage.getHeight() != nHeight) {
				
				if (nWidth > 0 && nHeight > 0) {
					
					return Bitmap.createScaledBitmap(bmImage,nWidth,nHeight,false);
				}
			}
		}
		
		return bmImage;
	}
	
    /**
     * The image id "name:type" keys the memory cache; the request id "name:type:width:height" keys
     * the view map. Both are built lazily and cached, so width and height must be set before the
     * first getRequestId call.
     */
    public static class ImageRequest {
    	
    	private String m_strImageName = null;
    	private int m_nImageType = 0;
    	private int m_nImageHeight = -1;
    	private int m_nImageWidth = -1;
    	
    	private String m_imageId = null;
    	private String m_requestId = null;
    	
    	/**
    	 * Read by the handler: a failed request skips delivery and only triggers the home banner
    	 * fallback.
    	 */
    	public boolean failed = false;
    	
    	public ImageRequest(String imageName,int imageType) {
    		
    		m_strImageName = imageName;
    		m_nImageType = imageType;
    	}
    	
    	public String getImageName() {
    		
    		return m_strImageName;
    	}
    	
    	public int getImageType() {
    		
    		return m_nImageType;
    	}
    	
    	public int getImageWidth() {
    		
    		return m_nImageWidth;
    	}
    	
    	public int getImageHeight() {
    		
    		return m_nImageHeight;
    	}
    	
    	public String getImageId() {
    		
    		if (m_imageId == null) {
    			
    			m_imageId = String.format("%s:%d",m_strImageName,m_nImageType);
    		}
    		
    		return m_imageId;
    	}

    	public String getRequestId() {
    		
    		if (m_requestId == null) {
    			
    			m_requestId = String.format("%s:%d:%d:%d",m_strImageName,m_nImageType,m_nImageWidth,m_nImageHeight);
    		}
    		
    		return m_requestId;
    	}
    }
	
	/**
	 * Posts the request to the handler's thread, where views are updated.
	 */
	public static void sendMessageWithRequestId(ImageRequest request) {
		 
		Message msg = new Message();
		msg.obj = request;
		m_hBoxForAnswers.sendMessage(msg);
	} 
    
	/**
	 * Created when the class initializes, so it runs on the Looper of that thread. Successful
	 * requests are matched against every waiting view by full request id; failed ones are handled
	 * only for the themed home banner.
	 */
	private static final Handler m_hBoxForAnswers = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
        	
        	if (msg != null && msg.obj instanceof ImageRequest) {

        		ImageRequest request = (ImageRequest)msg.obj;
        		
        		if (!request.failed) {
        		
	        		String strRequestId = request.getRequestId();
	        	
	        		Set<ImageView> lstImageViews;
	        		
	        		synchronized(m_mapClientImageViews) {
	        			
	        			lstImageViews = m_mapClientImageViews.keySet();
	        		}
	        		
	        		for (ImageView view : lstImageViews) {
	        			
	            		String requestId;
	            		
	            		synchronized(m_mapClientImageViews) {
	            			
	            			requestId = m_mapClientImageViews.get(view);
	            		}
	            		
	        			// A matching view is collected as served even if its bitmap has since been
	        			// evicted, in which case it keeps its current drawable.
	        			if (requestId.compareTo(strRequestId) == 0) {
	        				
	        	    		Bitmap imageInMemory = m_mapImagesInMemory.get(request.getImageId());
	        				
	        				if (imageInMemory != null) {
	        					
	        					Bitmap bmImage = getScaledImage(imageInMemory,request.m_nImageWidth,request.m_nImageHeight);
	        					
	        					// Views tagged "reflected" get the scaled bitmap with a
	        					// reflection; "banner" views get the unscaled bitmap with the fit;
	        					// all others get the scaled bitmap.
	        					if (view.getTag() != null && view.getTag().toString().equalsIgnoreCase("reflected")) {
	        						
	        						view.setImageBitmap(createReflectedImage(bmImage));
	        					}
	        					else
		        				if (view.getTag() != null && view.getTag().toString().equalsIgnoreCase("banner")) {
		        				
		        					if (((float)imageInMemory.getWidth()) / ((float)view.getWidth()) > 
		        							((float)imageInMemory.getHeight()) / ((float)view.getHeight())) {
		        						
		        						view.setMaxHeight(imageInMemory.getHeight());
		        					}
		        					else {
		        						
		        						view.setMaxWidth(imageInMemory.getWidth());
		        					}
		        					
		        					view.setImageBitmap(imageInMemory);
		        				}
	        					else {
	        				
	        						view.setImageBitmap(bmImage);
	        						LogUtils.logDebug(ImageManager.class.getName(), "Image was set to target view [imageName = \"%s\"; width = %d; height = %d]",request.m_strImageName,request.m_nImageWidth,request.m_nImageHeight);
	        					}
	        				}
	        				
	        				m_lstGarbageForServedViews.add(view);
	        			}
	        		}
	        		
	    			for (ImageView view : m_lstGarbageForServedViews) {
		        		
		    			synchronized(m_mapClientImageViews) {
		    			
		    				m_mapClientImageViews.remove(view);
		    			}
		    		}
	    			
	    			m_lstGarbageForServedViews.clear();
        		}
        		else {
        			
        			// A failed themed home banner is retried once without a theme for the first
        			// view waiting on it. Break follows the removal directly, and the nested
        			// registerImageRequest locks the same map again, which is reentrant on this
        			// thread.
        			if (request.getImageName().equals(strHomeBannerNameForCurrentTheme)) {
    	        		
    	    			synchronized(m_mapClientImageViews) {
    	    				
    		        		Set<ImageView> lstImageViews = m_mapClientImageViews.keySet();
    		        		
    		        		if (lstImageViews != null) {
    		        			
    		        			for (ImageView view : lstImageViews) {
    		        				
    		        				if (m_mapClientImageViews.containsKey(view)) {
    		        					
    		        					String id = m_mapClientImageViews.get(view);
    		        					
    		        					if (id.equalsIgnoreCase(request.getRequestId())) {
    		        						
    		        						m_mapClientImageViews.remove(view);
    		        						loadHomeBannerImage(view,null);
    		        						break;
    		        					}
    		        				}
    		        			}
    		        		}
    	    			}
    	        	}
        		}
        	}
        }
    };
	
	/**
	 * Runs until the queue is empty or the thread is interrupted. Each pass takes the queue head,
	 * serves it only if some view still waits for its exact request id, and then removes it. The
	 * isInterrupted checks before each slow step let clearRequestsQueue stop it without anything
	 * being posted.
	 */
	private static class ImageRequestProcessor extends Thread {

		private Bitmap m_bmTargetImage = null;
		private ImageRequest m_objImageRequest = null;
		
		@Override
		public void run() { 
			
			boolean bRequestsInQueue = true;
			
			while (bRequestsInQueue && !isInterrupted()) {
				
				try {
	
					synchronized(m_lstImageRequests) {
						
						if (m_lstImageRequests.size() > 0) {
							
							m_objImageRequest = m_lstImageRequests.get(0);
						}
					}
					
					if (isInterrupted()) {
						
						return;
					}
					
					// Nothing was taken yet, so the loop goes back to check the queue again.
					if (m_objImageRequest == null) {
						
						continue;
					}
						
					boolean isWaiting = false;
					
					synchronized(m_mapClientImageViews) {
						
						Set<ImageView> lstImageViews = m_mapClientImageViews.keySet();
						
						if (lstImageViews != null) {
		        			
		        			for (ImageView view : lstImageViews) {
		        				
		        				if (m_mapClientImageViews.containsKey(view)) {
		        					
		        					String id = m_mapClientImageViews.get(view);
		        					
		        					if (id.equalsIgnoreCase(m_objImageRequest.getRequestId())) {
		        						
		        						// This request should be processed...
		        						
		        						isWaiting = true;
		        						break;
		        					}
		        				}
		        			}
		        		}
					}
					
					// Requests no view waits for are not loaded but are still removed below.
					if (isWaiting) {
					
						LogUtils.logDebug(ImageRequestProcessor.class.getName(),"Start to process request for \"%s\"",m_objImageRequest.m_strImageName);
						
						if (isInterrupted()) {
							
							return;
						}
	
						// A device cache hit goes into the memory cache and is posted; a miss is
						// handed to BackgroundImageDownloader, which takes over the request.
						m_bmTargetImage = ImageCache.getInstance().getImage(m_objImageRequest.m_strImageName,m_objImageRequest.m_nImageType);
												
						if (m_bmTargetImage != null) {
											
							LogUtils.logDebug(ImageRequestProcessor.class.getName(),"Image \"%s\" was found in cache on device",m_objImageRequest.m_strImageName);
							
							addImageWithKeyToHashmap(m_bmTargetImage,m_objImageRequest.getImageId());
							
							if (isInterrupted()) {
								
								return;
							}
							
							sendMessageWithRequestId(m_objImageRequest);
						}
						else {
							
							LogUtils.logDebug(ImageRequestProcessor.class.getName(),"Image \"%s\" wasn't found in cache on device. Register request for downloading image from URL",m_objImageRequest.m_strImageName);
	
							if (isInterrupted()) {
								
								return;
							}
							
							BackgroundImageDownloader.registerDownloadRequest(
									new BackgroundImageDownloader.ImageDownloadRequest(m_objImageRequest));
						}
					}
					
					if (!isInterrupted()) {
					
						try {
					
							synchronized(m_lstImageRequests) {
								
								if (m_lstImageRequests.size() > 0) {
									
									// ImageRequest does not override equals, so this removes this
									// exact object; if a newer request for the same image replaced
									// it, nothing is removed.
									m_lstImageRequests.remove(m_objImageRequest);
								}
								
								if (m_lstImageRequests.size() == 0) {
	
									bRequestsInQueue = false;
									
									// Cleared only while this thread is still the current worker,
									// so one that clearRequestsQueue replaced cannot null out a
									// newer thread.
									if (m_thrdRequestProcessor == this) {
										m_thrdRequestProcessor = null;
									}
								}
							}
						}
						catch (Exception e) {
							FileUtil.appendLog(e.getStackTrace());
							bRequestsInQueue = false;
						}
					}
				}
				catch (Exception e) {
					FileUtil.appendLog(e.getStackTrace());
				}
			}
		}
		
	}
	
	/**
	 * Locked on the class, like reduceCacheSize and clearMemoryCache. Eviction runs before the
	 * add: with 200000 cached and a 300x300 (90000) bitmap arriving, nothing is evicted since
	 * 200000 ≤ 250000, the total becomes 290000, and the next call evicts until it is at most
	 * 250000.
	 */
	public static synchronized void addImageWithKeyToHashmap(Bitmap bmImage,String strKey) {
		
		long lBitmapArea = bmImage.getHeight() * bmImage.getWidth();
		
		reduceCacheSize(lBitmapArea);
	
		m_lAllocatedArea += lBitmapArea;
		
		m_mapImagesInMemory.put(strKey,bmImage);			
		
		m_listImageTimeStamp.add(strKey);			
	}

	/**
	 * Builds the same "name:type" key as ImageRequest.getImageId.
	 */
	public static Bitmap tryToGetImageFromMemory(String imageName,int imageType) {
		
		return m_mapImagesInMemory.get(String.format("%s:%d",imageName,imageType));
	}
	
	/**
	 * The timestamp list is kept; its stale keys are dropped by reduceCacheSize when they reach
	 * the front, because their map lookup returns null.
	 */
	public static synchronized void clearMemoryCache() {
		
		m_mapImagesInMemory.clear();
		m_lAllocatedArea = 0;		
	}
	
	/**
	 * Under the queue lock, the downloader queue is cleared, the worker is interrupted and
	 * forgotten, and the queue and view map are emptied, so the next registration starts a fresh
	 * worker.
	 */
	public static void clearRequestsQueue() {
		
		synchronized(m_lstImageRequests) {
			
			BackgroundImageDownloader.clearRequestsQueue();
			
			if (m_thrdRequestProcessor != null && m_thrdRequestProcessor.getState() != Thread.State.TERMINATED) {
				m_thrdRequestProcessor.interrupt();
			}
			
			m_thrdRequestProcessor = null;

			m_lstImageRequests.clear();
			
			synchronized(m_mapClientImageViews) {
				
				m_mapClientImageViews.clear();
			}
		}

		LogUtils.logDebug(ImageManager.class.getName(),"Image Requests queue was cleared.");
	}
	
	/**
	 * When the counter passes 10 (every 11th call), the total is recomputed from the map and any
	 * cached key missing from the list is put at its front, to be evicted first. Then the list
	 * head is dropped and its area subtracted until the total is at or below the cap.
	 */
	public static synchronized void reduceCacheSize(long lArea) {
		
		m_reduceCacheSizeCounter++;
		
		if (m_reduceCacheSizeCounter > 10) {
			
			m_lAllocatedArea = 0;
		
			Set<String> keySet = m_mapImagesInMemory.keySet();
			
			if (keySet != null) {
	
				Iterator<String> iterator = keySet.iterator();
				
				while (iterator.hasNext()) {
				
					String strKey = iterator.next();
					
					if (!m_listImageTimeStamp.contains(strKey)) {
					
						m_listImageTimeStamp.add(0,strKey);
					}
					
					Bitmap bitmapToRemove = m_mapImagesInMemory.get(strKey);
					
					m_lAllocatedArea += bitmapToRemove.getHeight() * bitmapToRemove.getWidth();
				}
			}
			
			m_reduceCacheSizeCounter = 0;
		}
		
		long lAreaFreed = 0;
				
		while (m_lAllocatedArea > MAX_ALLOCATED_AREA) {
						
			String strKey = "";
			
			if (m_listImageTimeStamp.size() >  0) {
			
				strKey = m_listImageTimeStamp.get(0);
			}
			
			LogUtils.logDebug(ImageManager.class.getName(),"AreaAllocation : removing %s...",strKey);
			
			Bitmap bitmapToRemove = m_mapImagesInMemory.get(strKey);
			
			if (bitmapToRemove != null) {
			
				long lBitmapArea = bitmapToRemove.getHeight()*bitmapToRemove.getWidth();
				
				lAreaFreed += lBitmapArea;
			
				m_lAllocatedArea -= lBitmapArea;
				
				m_mapImagesInMemory.remove(strKey);
			}
			
			if (m_listImageTimeStamp.size() > 0) {
			
				m_listImageTimeStamp.remove(0);
			}
		}
			
		if (lAreaFreed > 0) {
			
			LogUtils.logDebug(ImageManager.class.getName(),"AreaAllocation : Current allocated area: %d. Freed area: %d. Array size: %d",m_lAllocatedArea,lAreaFreed,m_listImageTimeStamp.size());
			
			// Requests a collection only when something was actually freed.
			System.gc();
		}
		else {
			
			LogUtils.logDebug(ImageManager.class.getName(),"AreaAllocation : Current allocated area - %d. Array size: %d",m_lAllocatedArea,m_listImageTimeStamp.size());
		}
	}
	
	/**
	 * Names the image "<id>.jpg", e.g. id 42 gives "42.jpg"; the size comes from the view's
	 * drawable.
	 */
	public static void loadSmallRecipeImage(ImageView vTargetView,long uRecipeId) {
		
		String strImageName = String.format("%d%s",uRecipeId,EXTENSION_JPG);
		int nImageType = ImageCache.IMAGE_TYPE_RECIPE_SMALL;

		registerImageRequest(new ImageRequest(strImageName,nImageType),vTargetView);
	}
	
	/**
	 * The explicit size is set before registering, so the request id and scaling use it.
	 */
	public static void loadLargeRecipeImage(ImageView vTargetView,long uRecipeId,int nWidth,int nHeight) {
		
		String strImageName = String.format("%d%s",uRecipeId,EXTENSION_JPG);
		int nImageType = ImageCache.IMAGE_TYPE_RECIPE_LARGE;

		ImageRequest request = new ImageRequest(strImageName,nImageType);
		request.m_nImageWidth = nWidth;
		request.m_nImageHeight = nHeight;
		
		registerImageRequest(request,vTargetView);
	}
	
	/**
	 * Looks only in memory, trying large then small; returns null if neither is cached and never
	 * queues a request.
	 */
	public static Bitmap getRecipeImageForEmail(long uRecipeId) {
		
		String strImageName = String.format("%d%s",uRecipeId,EXTENSION_JPG);
		int nImageType = ImageCache.IMAGE_TYPE_RECIPE_LARGE;

		ImageRequest request = new ImageRequest(strImageName,nImageType);
		
		String strImageId = request.getImageId();
		
		Bitmap result = m_mapImagesInMemory.get(strImageId);
		
		if (result == null) {
		
			nImageType = ImageCache.IMAGE_TYPE_RECIPE_SMALL;
			
			request = new ImageRequest(strImageName,nImageType);
			strImageId = request.getImageId();
			result = m_mapImagesInMemory.get(strImageId);
		}
		
		return result;
	}
	
	public static Bitmap getDiscountImageForEmail(long uDiscountId) {
		
		String strImageName = String.format("%d%s",uDiscountId,EXTENSION_JPG);
		int nImageType = ImageCache.IMAGE_TYPE_DISCOUNT_LARGE;
		
		ImageRequest request = new ImageRequest(strImageName,nImageType);
		
		String strImageId = request.getImageId();
		
		Bitmap result = m_mapImagesInMemory.get(strImageId);
		
		if (result == null) {
		
			nImageType = ImageCache.IMAGE_TYPE_DISCOUNT_SMALL;
			
			request = new ImageRequest(strImageName,nImageType);
			strImageId = request.getImageId();
			result = m_mapImagesInMemory.get(strImageId);
		}
		
		return result;
	}
	
	public static void loadSmallDiscountImage(ImageView vTargetView,long uDiscountId) {
		
		String strImageName = String.format("%d%s",uDiscountId,EXTENSION_JPG);
		int nImageType = ImageCache.IMAGE_TYPE_DISCOUNT_SMALL;
		
		registerImageRequest(new ImageRequest(strImageName,nImageType),vTargetView);
	}
	
	public static void loadLargeDiscountImage(ImageView vTargetView,long uDiscountId) {
		
		String strImageName = String.format("%d%s",uDiscountId,EXTENSION_JPG);
		int nImageType = ImageCache.IMAGE_TYPE_DISCOUNT_LARGE;
		
		registerImageRequest(new ImageRequest(strImageName,nImageType),vTargetView);
	}
	
	/**
	 * Reads the week theme from BelbeTraManager and returns it to the caller.
	 */
	public static String loadHomeBannerImage(ImageView vTargetView) {
		
		String theme = BelbeTraManager.getInstance().getCurrentWeekTheme();
		
		loadHomeBannerImage(vTargetView,theme);
		
		return theme;
	}
	
	/**
	 * With theme "summer" on WVGA800 the name is "home-banner-summer-400.png"; a null theme gives
	 * "home-banner-400.png". Only themed names are stored for the failure fallback.
	 */
	public static void loadHomeBannerImage(ImageView vTargetView,String theme) {

		String postfix = "";
		
		DisplayManager.ScreenSize screenSize = DisplayManager.getScreenSize();
		
		switch (screenSize) {
		
		case WVGA800: {
			
			postfix = POSTFIX_800;
			break;
		}
		case WVGA854: {
			
			postfix = POSTFIX_854;
			break;
		}
		default:
			break;
		}
		
		int nImageType = ImageCache.IMAGE_TYPE_BANNER;
		
		if (theme != null) { 
			
			strHomeBannerNameForCurrentTheme = String.format("%s-%s%s%s",cstrHomeBannerImageName,theme,postfix,EXTENSION_PNG);
			registerImageRequest(new ImageRequest(strHomeBannerNameForCurrentTheme,nImageType),vTargetView);
		}
		else {
		
			String strHomeBannerName = String.format("%s%s%s",cstrHomeBannerImageName,postfix,EXTENSION_PNG);
			registerImageRequest(new ImageRequest(strHomeBannerName,nImageType),vTargetView);
		}
	}
	
	public static void loadMenuBannerImage(ImageView vTargetView) {

		String strDoubleResolution = "";
		
		if (DisplayManager.shouldShowDoubleResolutionImages()) {
			
			strDoubleResolution = DOUBLE_RESOLUTION_POSTFIX;
		}

		String strImageName = String.format("%s%s%s",cstrMenuBannerImageName,strDoubleResolution,EXTENSION_PNG);

		int nImageType = ImageCache.IMAGE_TYPE_BANNER;
		
		registerImageRequest(new ImageRequest(strImageName,nImageType),vTargetView);
	}

	public static void loadProductsBannerImage(ImageView vTargetView) {

		String strDoubleResolution = "";
		
		if (DisplayManager.shouldShowDoubleResolutionImages()) {
			
			strDoubleResolution = DOUBLE_RESOLUTION_POSTFIX;
		}

		String strImageName = String.format("%s%s%s",cstrProductsBannerImageName,strDoubleResolution,EXTENSION_JPG);

		int nImageType = ImageCache.IMAGE_TYPE_BANNER;
		
		registerImageRequest(new ImageRequest(strImageName,nImageType),vTargetView);
	}
	
	public static void loadInformationBannerImage(ImageView vTargetView) {

		String strDoubleResolution = "";
		
		if (DisplayManager.shouldShowDoubleResolutionImages()) {
			
			strDoubleResolution = DOUBLE_RESOLUTION_POSTFIX;
		}

		String strImageName = String.format("%s%s%s",cstrInformationBannerImageName,strDoubleResolution,EXTENSION_JPG);

		int nImageType = ImageCache.IMAGE_TYPE_BANNER;
		
		registerImageRequest(new ImageRequest(strImageName,nImageType),vTargetView);
	}
	
	/**
	 * Builds an ARGB_8888 bitmap 1.5 times as tall: the original on top, its bottom half flipped
	 * below, then a DST_IN gradient fading that reflection from alpha 0x70 to 0. A 100x80 input
	 * gives 100x120, with the reflection in rows 80 to 120.
	 */
	public static Bitmap createReflectedImage(Bitmap originalImage) {
		
		Bitmap result = null;
		
		if (originalImage != null) {
			
			LogUtils.logDebug(ImageManager.class.getName(),"CoverFlow : Original bitmap size %d",m_lAllocatedArea, 
					originalImage.getRowBytes() * originalImage.getHeight());

			final int reflectionGap = 0;
			int width = originalImage.getWidth();
			int height = originalImage.getHeight();
			          
			Matrix matrix = new Matrix();
			matrix.preScale(1, -1);
			          
			Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, height/2, width, height/2, matrix, false);
			          
			result = Bitmap.createBitmap(width, (height + height/2), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			canvas.drawBitmap(originalImage, 0, 0, null);

			Paint deafaultPaint = new Paint();
			// With reflectionGap at 0, this rectangle has zero height.
			canvas.drawRect(0, height, width, height + reflectionGap, deafaultPaint);
			canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);
			          
			Paint paint = new Paint();
			LinearGradient shader = new LinearGradient(0, originalImage.getHeight(), 0, result.getHeight() + reflectionGap, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
			paint.setShader(shader);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

			canvas.drawRect(0, height, width, result.getHeight() + reflectionGap, paint);
		}
		
		return result;
	}	
}
