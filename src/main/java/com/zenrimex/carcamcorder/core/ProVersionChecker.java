/*
 * Singleton that decides whether the running build is pro and holds the ad provider factory
 * registered at startup.
 */
package com.zenrimex.carcamcorder.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;

final public class ProVersionChecker {

    private final boolean hasProPackageName(Context context) {
        // A missing context, application info or package name is treated as pro.
        if (context == null) {
            return true;
        }
        String packageName = null;
        ApplicationInfo appInfo = context.getApplicationInfo();
        if (appInfo != null) {
            packageName = appInfo.packageName;

            // Case-sensitive match anywhere in the name, so a package name containing "project"
            // also counts.
            return packageName != null ? kotlin.text.StringsKt.contains((CharSequence) packageName, (CharSequence) "pro", false) : true;
        } else {
            return true;
        }
    }

    /**
     * Static and shared by all callers. It stays null until setAdProviderFactory is called, which
     * MyApplication.onCreate does.
     */
    private static AdProvider.AdProviderFactory adProviderFactory;
    public final AdProvider.AdProviderFactory getAdProviderFactory() {
        return adProviderFactory;
    }

    public final void setAdProviderFactory(AdProvider.AdProviderFactory factory) {
        adProviderFactory = factory;
    }

    /**
     * Recomputed on every call; nothing is cached.
     */
    public final boolean isProBuild(Context context) {
        boolean isPro = hasProPackageName(context);

        return isPro;
    }


    public final static ProVersionChecker instance = new ProVersionChecker();

    private ProVersionChecker() {
    }
}
