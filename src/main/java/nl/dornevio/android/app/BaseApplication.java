package nl.dornevio.android.app;

import android.app.Application;

/**
 * Base class for basic application construction.
 * 
 */
public class BaseApplication extends Application {

    /**
     * Default constructor.
     */
    protected BaseApplication() {
        // Protected, so only subclasses get instantiated as the application.
        super();
    }

}
