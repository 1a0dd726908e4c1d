/*
 * Process-wide singleton implementing a_2 on top of an AppMeasurement. The static a builds it once
 * under double-checked locking and can subscribe to publisher events that push an enabled flag
 * into the measurement object. Registration accepts one listener per valid app id, only for "fiam"
 * and "crash"; it stores the resulting object in listeners and returns an empty handle. Event
 * logging forwards to logEventInternal only when all three checks in connector.internal.a_2 return
 * true.
 */
package com.google.firebase.analytics.a;

import android.content.Context;
import android.os.Bundle;

import b.a.c.c_2;
import b.a.c.e.d;

import com.google.android.gms.common.internal.q;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.firebase.analytics.connector.internal.f;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class b_2 implements a_2 {
    private final AppMeasurement appMeasurement;

    /**
     * Map from app id to the registration object created for its listener.
     */
    final Map<String, Object> listeners;
    /**
     * Volatile so that the unlocked null check in a sees a fully built instance once another
     * thread has published it.
     */
    private static volatile a_2 instance;

    private b_2(AppMeasurement appMeasurement) {
        q.a(appMeasurement);
        this.appMeasurement = appMeasurement;
        listeners = new ConcurrentHashMap<>();
    }

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static a_2 a(c_2 app, Context context, d publisher) {
        q.a(app);
        q.a(context);
        q.a(publisher);
        q.a(context.getApplicationContext());

        if (instance == null) {
            synchronized (b_2.class) {
                if (instance == null) {
                    // Sized for the single optional key written below.
                    Bundle bundle = new Bundle(1);

                    if (app.f()) {
                        publisher.a(b.a.c.a_2.class,
                                Runnable::run,
                                event -> {
                                    boolean enabled = ((b.a.c.a_2) event.a()).a;

                                    // Takes the same lock as creation, so an event delivered on
                                    // another thread while creation is still inside the block
                                    // waits until instance is assigned.
                                    synchronized (b_2.class) {
                                        ((b_2) instance).appMeasurement.a(enabled);
                                    }
                                });

                        bundle.putBoolean("dataCollectionDefaultEnabled", app.e());
                    }
                    instance = new b_2(AppMeasurement.a(context, bundle));
                }
            }
        }
        return instance;
    }

    private final boolean a(String appId) {
        // An empty id never counts as registered. Any other id counts only if the map holds a
        // non-null entry for it.
        return !appId.isEmpty() && listeners.containsKey(appId) && listeners.get(appId) != null;
    }

    @Override
    public a_2.a_3 a(
            String appId, a_2.b_2 listener) {
        q.a(listener);

        // Check the appId.
        if (!com.google.firebase.analytics.connector.internal.a_2.a(appId)) {
            return null;
        }

        // A second registration for the same id returns null and leaves the first one in place.
        if (a(appId)) {
            // Can only register one listener per app.
            return null;
        }

        AppMeasurement appMeasurement = this.appMeasurement;
        Object listenerRegistration = null;
        // Any valid id other than these two gets no registration and returns null.
        if ("fiam".equals(appId)) {
            listenerRegistration = new com.google.firebase.analytics.connector.internal.d(appMeasurement, listener);
        } else if ("crash".equals(appId)) {
            listenerRegistration = new f(appMeasurement, listener);
        }

        if (listenerRegistration != null) {
            listeners.put(appId, listenerRegistration);

            // The returned handle has no members; the registration itself stays in listeners.
            return new a_2.a_3() {};
        }

        return null;
    }

    @Override
    public void a(String origin, String name, Bundle params) {
        if (params == null) {
            // A null params becomes an empty Bundle, so the checks below always receive one.
            params = new Bundle();
        }
        if (!com.google.firebase.analytics.connector.internal.a_2.a(origin)) {
            return;
        }

        if (!com.google.firebase.analytics.connector.internal.a_2.a(name, params)) {
            return;
        }

        if (!com.google.firebase.analytics.connector.internal.a_2.a(origin, name, params)) {
            return;
        }

        appMeasurement.logEventInternal(origin, name, params);
    }
}
