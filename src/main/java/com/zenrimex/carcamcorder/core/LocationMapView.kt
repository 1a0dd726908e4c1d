/*
 * Shows a recorded driving session on a Google map. A map fragment is placed in the parent view,
 * and once the map is ready a background thread reads every clip's position records. That thread
 * then posts a route line with start, end and player markers to the main thread. Live samples move
 * the player marker, and samples passed with a callback are turned into address text by the
 * platform Geocoder or by an HTTP call to the Google geocoding service. Calls are expected in the
 * order start, then onFrame and sample calls, then stop and release.
 */
package com.zenrimex.carcamcorder.core

import android.content.Context
import android.graphics.Color
import android.location.Address
import android.location.Geocoder
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapFragment
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.zenrimex.carcamcorder.core.FileNames.PathCallback
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class LocationMapView(context: Context, parent: ViewGroup) : CaptureView(context, parent), OnMapReadyCallback {

    private var mapFragment: MapFragment? = null
    /**
     * Written by onMapReady on the main thread and polled by SessionThread, hence volatile. Null
     * means the map is not ready yet or has been released.
     */
    @Volatile
    private var googleMap: GoogleMap? = null
    /**
     * The player marker of the last drawn session, which onSample moves to each live position.
     */
    private var marker: Marker? = null
    // set on release so that a session thread still waiting for the map stops
    @Volatile
    private var isDestroyed: Boolean = false
    private var sessionThread: SessionThread? = null
    private val pendingTasks: MutableList<GeocodeTask> = ArrayList()

    private inner class SessionThread(private val session: RecordingSession) : Thread() {

        override fun run() {
            // Polls once a second until onMapReady sets the map. If release sets isDestroyed
            // first, the thread returns without drawing. An interrupt only cuts one sleep short.
            while (googleMap == null) {
                if (isDestroyed) {
                    return
                }

                try {
                    Thread.sleep(1000L)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

            }

            try {

                // The start and end markers come from the first record of the first clip and the
                // last record of the last clip. Either is null when that clip info is missing or
                // yields no record.
                val firstSample = session.findFirstClipInfo()?.readFirstRecord()
                val lastSample = session.findLastClipInfo()?.readLastRecord()

                val latLngs = ArrayList<LatLng>()
                // collect all recorded positions of the session
                val clips = session.clips
                val latLngBuilder = LatLngBounds.builder()
                for (clip in clips) {
                    val info = clip.info ?: continue
                    // Reads every record index of every clip that has info. A clip without info is
                    // skipped, and a record that is null or throws IOException is skipped on its
                    // own, so one bad record does not drop the rest of the route.
                    for (i in 0 until info.recordCount) {
                        try {
                            val sample = info.readRecord(i) ?: continue
                            val latLng = LatLng(sample.latitude, sample.longitude)
                            latLngs.add(latLng)
                            latLngBuilder.include(latLng)
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }

                // the following operations should perform in the MainThread.
                Handler(Looper.getMainLooper()).post {
                    // The map may have been released between the post and this run, in which case
                    // nothing is drawn.
                    val map = googleMap ?: return@post
                    map.clear()
                    // A session whose first or last clip has no readable track gets an empty map.
                    if (firstSample == null || lastSample == null) return@post

                    // The player marker and the start marker both begin at the first sample, and
                    // only the player marker is kept for onSample to move.
                    val playerOpt = MarkerOptions()
                    playerOpt.position(LatLng(firstSample.latitude, firstSample.longitude))
                    playerOpt.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_player))
                    marker = map.addMarker(playerOpt)

                    val startOpt = MarkerOptions()
                    startOpt.position(LatLng(firstSample.latitude, firstSample.longitude))
                    startOpt.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_st))
                    map.addMarker(startOpt)

                    val polylineOpt = PolylineOptions()
                    polylineOpt.addAll(latLngs)
                    polylineOpt.width(5.0f)
                    polylineOpt.color(Color.BLUE)
                    polylineOpt.geodesic(true)
                    map.addPolyline(polylineOpt)

                    val endOpt = MarkerOptions()
                    endOpt.position(LatLng(lastSample.latitude, lastSample.longitude))
                    endOpt.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_en))
                    map.addMarker(endOpt)

                    // Fits the camera to the box around all route positions, with 38 pixels of
                    // padding on each side.
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBuilder.build(), 38))
                }

            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Turns one sample into an address string on a background thread and hands it to the listener
     * on the main thread. Errors come back as message text, not as exceptions.
     */
    private class GeocodeTask(private val context: Context, private val listener: PathCallback) :
        AsyncTask<SensorSample, Void, String>() {

        override fun doInBackground(vararg params: SensorSample?): String {
            val sample = params[0]
            // A null sample yields an empty string, which still reaches the listener.
            sample ?: return ""

            if (!Geocoder.isPresent()) {
                // We have to fall back to a manual Http based call to get the address
                return fetchAddressOverHttp(sample)
            }

            val errorString: String
            val geocoder = Geocoder(context, Locale.getDefault())
            var addresses: List<Address>? = null

            try {
                addresses = geocoder.getFromLocation(
                    sample.latitude,
                    sample.longitude, 1
                )
            } catch (ioException: IOException) {
                errorString = "IO Exception in getFromLocation()"
                Log.e(
                    "LocationSampleActivity",
                    errorString
                )
                ioException.printStackTrace()
                return "IO Exception trying to get address"

            } catch (illegalArgumentException: IllegalArgumentException) {
                errorString = "Illegal arguments " +
                        sample.latitude.toString() +
                        " , " +
                        sample.longitude.toString() +
                        " passed to address service"
                Log.e(
                    "LocationSampleActivity", errorString
                )
                illegalArgumentException.printStackTrace()
                return errorString
            }

            // Only the first address line of the first result is used. An address whose
            // maxAddressLineIndex is -1 has no lines and gives an empty string, and the %s format
            // returns the line unchanged.
            return if (null != addresses && !addresses.isEmpty()) {
                val address = addresses[0]
                val maxIndex = address.maxAddressLineIndex
                val addressLine = if (maxIndex >= 0) address.getAddressLine(0) else ""
                String.format(
                    "%s",
                    addressLine
                )
            } else {
                "No address found"
            }
        }

        /**
         * Runs on the main thread. A task cancelled by stop does not reach here, so its listener
         * is not called.
         */
        override fun onPostExecute(result: String) {
            listener.onPathSelected(result)
        }

        /**
         * Reads the whole JSON body of the geocoding web service and returns the formatted_address
         * of the first result that has one. It returns an empty string when no result has one or
         * when the request or parsing fails. Connect and read each time out after 8000 ms.
         */
        private fun fetchAddressOverHttp(sample: SensorSample): String {
            val url =
                "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + sample.latitude + "," +
                        sample.longitude + "&sensor=false"
            try {
                val conn = URL(url).openConnection() as HttpURLConnection
                conn.requestMethod = "GET"
                conn.connectTimeout = 8000
                conn.readTimeout = 8000
                val inReader = BufferedReader(InputStreamReader(conn.inputStream))
                val sb = StringBuilder()
                var line: String? = null
                while (inReader.readLine().also { line = it } != null) {
                    sb.append(line)
                }

                try {
                    val jsonObject = JSONObject(sb.toString())
                    val array = jsonObject.get("results") as JSONArray
                    for (i in 0 until array.length()) {
                        val innerObject = array.getJSONObject(i)
                        if (innerObject.has("formatted_address")) {
                            val address = innerObject.getString("formatted_address")
                            conn.disconnect()
                            return address
                        }
                    }
                } catch (je: JSONException) {
                    conn.disconnect()
                    je.printStackTrace()
                }

            } catch (ex: IOException) {
                ex.printStackTrace()
            }

            // could not find any address
            return ""
        }
    }

    /**
     * Resets state from a previous run, replaces the parent's views with a new map fragment and
     * asks for the map, which onMapReady later stores. The context must be a FragmentActivity, or
     * the cast throws.
     */
    override fun start() {
        isDestroyed = false
        googleMap = null
        mapFragment = MapFragment.newInstance()
        val fragmentTransaction =
            (context as FragmentActivity).fragmentManager.beginTransaction()
        parent.removeAllViews()
        fragmentTransaction.add(parent.id, mapFragment)
        fragmentTransaction.commit()
        mapFragment?.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
    }

    /**
     * A null sample is ignored, and so is any sample that arrives before a session has drawn the
     * player marker.
     */
    override fun onSample(sample: SensorSample?) {
        if (sample != null) {
            marker?.setPosition(LatLng(sample.latitude, sample.longitude))
        }
    }

    override fun onSampleWithListener(sample: SensorSample?, listener: PathCallback?) {
        if (sample != null && listener != null) {
            val task = GeocodeTask(context, listener)
            // Kept so that stop can cancel tasks still running; finished ones are dropped.
            pendingTasks.removeAll { it.status == AsyncTask.Status.FINISHED }
            pendingTasks.add(task)
            task.execute(sample)
        }
    }

    /**
     * A session with data gets a new drawing thread; an empty one only clears the map.
     */
    override fun onFrame(session: RecordingSession?) {
        if (session != null) {
            if (session.totalRecordCount > 0) {
                // make sure previous session thread terminated
                if (null != sessionThread) {
                    // join blocks the caller until the previous drawing thread ends, so at most
                    // one drawing thread runs at a time.
                    try {
                        (sessionThread as Thread).join()
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }

                }

                sessionThread = SessionThread(session)
                sessionThread!!.start()
                return
            }

            googleMap?.clear()
        }
    }

    override fun stop() {

        // cancel any geocode task.
        for (task in pendingTasks) {
            // cancel(true) interrupts a running lookup and keeps onPostExecute from being called.
            // Tasks stay in the list until the next request prunes the finished ones.
            if (!task.isCancelled)
                task.cancel(true)
        }
    }

    override fun release() {
        // Set before the join so that a thread still polling for the map returns after at most one
        // more sleep.
        isDestroyed = true
        if (null != sessionThread && sessionThread!!.isAlive) {
            try {
                sessionThread!!.join()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

        }

        // mapFragment must be set, so release is only valid after start. The map is cleared and
        // dropped afterwards, so a drawing posted later finds null and does nothing.
        mapFragment!!.onDestroy()
        parent.removeAllViews()
        googleMap?.let {
            it.clear()
            googleMap = null
        }

        mapFragment = null
    }
}
