/*
 * Shows the order's drop point and the runner's live position on a map, and keeps the camera
 * framing both. The order coordinates come from the launching intent, while the runner's position
 * and heading are read from RunnerApplication on every tick. After onMapReady, a Timer fires first
 * after 2 seconds and then every 10 seconds. Each tick posts recenter to the main thread through
 * the handler. onPause and onDestroy cancel the timer, and onResume restarts it only when the map
 * exists and no timer is running.
 */
package com.alvedor.rider.activities;

import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.alvedor.RunnerApplication;
import com.alvedor.rider.R;
import com.alvedor.rider.util.Util;

import java.util.Timer;
import java.util.TimerTask;

public class TrackingActivity extends BaseActivity implements OnMapReadyCallback {
    /**
     * Stays null until onMapReady, and recenter is only scheduled after that, so recenter can use
     * it directly.
     */
    GoogleMap gMap;
    Timer timer;
    TimerTask timerTask;
    final Handler handler = new Handler();
    /**
     * Shared across all ticks and never reset, so every runner position ever included stays in the
     * bounds and the framed area can only grow.
     */
    final LatLngBounds.Builder builder = new LatLngBounds.Builder();
    double order_latitude, order_longitude;
    Marker order_marker, runner_marker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // A missing extra defaults to 0, which places the order marker at latitude 0, longitude 0.
        order_latitude = getIntent().getDoubleExtra("latitude", 0);
        order_longitude = getIntent().getDoubleExtra("longitude", 0);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Only the first map received is kept; a later callback still starts a new timer.
        if (gMap == null) {
            gMap = googleMap;
        }
        startTimer();
    }

    public void startTimer() {
        // A cancelled Timer cannot be scheduled again, so each start creates a new Timer and a new
        // task.
        timer = new Timer();
        initializeTimerTask();
        // The task runs on the timer's own background thread, first after 2000 ms and then every
        // 10000 ms.
        timer.schedule(timerTask, 2000, 10000);
    }

    public void stoptimertask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                // map updates must run on the main thread
                handler.post(new Runnable() {
                    public void run() {
                        recenter();
                    }
                });
            }
        };
    }

    private void recenter() {        // add order Marker

        // The first tick adds the marker and later ticks move it. The order coordinates are set
        // once from the intent, so its position stays the same.
        if (order_marker == null) {
            order_marker = gMap.addMarker(new MarkerOptions().position(new LatLng(order_latitude, order_longitude)).title("Order"));
            order_marker.setIcon(Util.getMarkerIconFromDrawable(this, "dropmarker", 60, 80));
            builder.include(new LatLng(order_latitude, order_longitude));
        } else {
            order_marker.setPosition(new LatLng(order_latitude, order_longitude));
            builder.include(new LatLng(order_latitude, order_longitude));
        }

        if (runner_marker == null) {
            runner_marker = gMap.addMarker(new MarkerOptions().position(new LatLng(RunnerApplication.getLatitude(), RunnerApplication.getLongitude())).title("Runner"));
            runner_marker.setIcon(Util.getMarkerIconFromDrawable(this, "bike_1_blue", 60, 80));
            // setRotation takes degrees, so the stored angle is passed through as a float.
            runner_marker.setRotation((float) RunnerApplication.getAngle());

            builder.include(new LatLng(RunnerApplication.getLatitude(), RunnerApplication.getLongitude()));
        } else {
            runner_marker.setPosition(new LatLng(RunnerApplication.getLatitude(), RunnerApplication.getLongitude()));
            runner_marker.setRotation((float) RunnerApplication.getAngle());

            builder.include(new LatLng(RunnerApplication.getLatitude(), RunnerApplication.getLongitude()));
        }

        if (order_marker == null || runner_marker == null)
            return;




        // The bounds cover every point included so far, with 220 pixels of padding around them.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 220);
        gMap.animateCamera(cameraUpdate);




    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts map updates again after a pause, once the map is ready.
        if (gMap != null && timer == null)
            startTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops map updates while the screen is not in the foreground; onResume starts them again.
        stoptimertask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stoptimertask();
    }
}
