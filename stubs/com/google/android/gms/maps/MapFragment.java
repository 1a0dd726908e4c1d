// Stand-in for the Google Maps fragment: holds one GoogleMap stand-in and hands it out on the main thread.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;

public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    /**
     * Posts the map to the callback on the main thread, like a map that finished loading.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    /**
     * The app calls this itself when it releases the map, also before the fragment is attached
     * or after it is gone; the framework part runs only while an activity hosts the fragment.
     */
    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            super.onDestroy();
        }
    }
}
