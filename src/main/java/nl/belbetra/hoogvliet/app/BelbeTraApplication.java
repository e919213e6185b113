/*
 * Process-wide application object: onCreate creates the BelbeTraManager and FacebookManager and
 * points FileUtil at the app's private data directory. The class also exposes itself statically,
 * so code without a Context can reach these managers. Both manager getters return null until
 * onCreate has run.
 */
package nl.belbetra.hoogvliet.app;

import android.app.Application;
import android.content.Context;

import nl.dornevio.android.util.FileUtil;
import nl.belbetra.hoogvliet.utils.ApplicationUtils;
import nl.belbetra.hoogvliet.utils.FacebookManager;
import nl.belbetra.service.BelbeTraManager;

/**
 * Holds the single BelbeTraManager and FacebookManager for the process.
 */
public class BelbeTraApplication extends Application {

    private BelbeTraManager belbetraManager;
    private FacebookManager fbManager;
    
    /**
     * Set in the constructor, so getContext and getInstance return it even before onCreate, though
     * the managers are still null at that point.
     */
    private static BelbeTraApplication instance=null;
    
    public BelbeTraApplication() {
        instance=this;
    }

	public static Context getContext() {
		return instance;
	}
	
	public static BelbeTraApplication getInstance(){
		return instance;
	}

    @Override
    public void onCreate() {
        super.onCreate();

        belbetraManager = new BelbeTraManager(this);
        fbManager = new FacebookManager( getApplicationContext());
        // The trailing slash lets callers append a file name directly.
        FileUtil.setDataPath( getApplicationInfo().dataDir + "/");

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        getBelbetraManager().cleanUp();   // close db connections
    }

    public BelbeTraManager getBelbetraManager() {
        return belbetraManager;
    }
    
    public FacebookManager getFacebookManager(){
    	return fbManager;
    }

    public static String PREFS_FILE="qq.prefs";
    public static String DEVICE_ID_PREF="DEVICE_ID";
}
