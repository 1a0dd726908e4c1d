/*
 * Application subclass that, on creation, stores the application context and a SessionPool for the
 * "Road Recorder" folder in static fields, read through the companion singleton. Those getters
 * return null until onCreate has run.
 */
package com.zenrimex.carcamcorder.core;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public class CoreApplication extends Application {
    public final static Companion companion = new Companion();
    private static Context appContext;
    private static SessionPool storage;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this.getApplicationContext();

        // Uses the app-specific external Movies folder. If getExternalFilesDir returns null, the
        // File constructor treats the child name alone as the path.
        File file = new File(this.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "Road Recorder");
        storage = new SessionPool(file);
    }

    public static final class Companion {
        private Companion() {
        }

        public final Context getAppContext() {
            return CoreApplication.appContext;
        }

        public final SessionPool getStorage() {
            return CoreApplication.storage;
        }

        /**
         * Throws NullPointerException when called before onCreate has set the context, and returns
         * null if the package lookup fails.
         */
        public final String getVersionName() {
            Context context = CoreApplication.companion.getAppContext();
            String version = null;

            if (context != null) {
                String packageName = context.getPackageName();

                try {
                    version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                }

                return version;
            } else {
                throw new NullPointerException();
            }
        }

    }
}
