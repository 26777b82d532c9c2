/*
 * Application used in Robolectric runs that gives the app a native library directory before
 * startup.
 */
package cn.calsaza.uikit;

/**
 * Robolectric uses this in place of UikitApplication: the host leaves nativeLibraryDir null,
 * which SoLoader.init (called by Fresco.initialize) needs.
 */
public class TestUikitApplication extends UikitApplication {

    @Override
    public void onCreate() {
        // Must happen before super.onCreate, where the startup that needs it runs.
        getApplicationInfo().nativeLibraryDir = getFilesDir().getAbsolutePath();
        super.onCreate();
    }
}
