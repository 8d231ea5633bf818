/*
 * Runs as a started service that reads the last GPS position once a second after creation and then
 * every ten seconds. It copies latitude, longitude, speed and bearing into RunnerApplication's
 * static fields and posts them to the server. A Timer thread only schedules each tick; the work
 * itself is posted through a Handler to the main thread, where onCreate also runs. When the server
 * answers with a status of 1 and an orders array, that array is stored in shared preferences under
 * the today-orders key.
 */
package com.alvedor.rider.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.alvedor.RunnerApplication;
import com.alvedor.rider.api.AppService;
import com.alvedor.rider.api.DataCallback;
import com.alvedor.rider.api.ServiceLoader;
import com.alvedor.rider.model.Order;
import com.alvedor.rider.util.Constants;
import com.alvedor.rider.util.Constants.App;
import com.alvedor.rider.util.Util;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Response;

public class SendLocationSerivce extends Service {
    private static final String TAG = "BOOMBOOMTESTGPS";
    Timer timer;
    TimerTask timerTask;
    /**
     * Created while the service is constructed on the main thread, so work posted here runs on the
     * main looper, not on the Timer thread.
     */
    final Handler handler = new Handler();
    AppLocationService appLocationService;

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        Log.e(TAG, "onStartCommand");
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and starts the timer again.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        Log.e(TAG, "onCreate");
        // The timer starts before appLocationService is assigned. That is fine because the first
        // tick only posts to the main thread, which cannot run it until onCreate returns, so the
        // field is set by then.
        startTimer();
        appLocationService = new AppLocationService(SendLocationSerivce.this);
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        super.onDestroy();
        stoptimertask();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void startTimer() {

        timer = new Timer();

        // The task must exist before schedule is called, and a TimerTask can be scheduled only
        // once, so each start builds a new one.
        initializeJob();

        // first run after one second, then every ten seconds
        timer.schedule(timerTask, 1000, 1000 * 10);
    }

    public void stoptimertask() {

        // Cancelling stops further ticks, and clearing the field makes a second call do nothing; a
        // Runnable already posted to the handler still runs.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void initializeJob() {

        timerTask = new TimerTask() {
            public void run() {

                handler.post(new Runnable() {
                    public void run() {
                        setLocation();
                    }
                });
            }
        };
    }

    public void setLocation() {
        if (appLocationService != null) {
            Location location = appLocationService.getLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                RunnerApplication.setLatitude(location.getLatitude());
                RunnerApplication.setLongitude(location.getLongitude());
                // The float reading goes through its string form, so 0.1f becomes 0.1 instead of
                // the wider binary value a direct widening would give.
                RunnerApplication.setSpeed(Double.parseDouble(String.valueOf(location.getSpeed())));
                RunnerApplication.setAngle(Double.parseDouble(String.valueOf(location.getBearing())));
            } else {
                // Without a fix the four values are zeroed, and sendLocation below still sends
                // them.
                RunnerApplication.setLatitude(0.0);
                RunnerApplication.setLongitude(0.0);
                RunnerApplication.setSpeed(0.0);
                RunnerApplication.setAngle(0.0);
            }
        } else {
            RunnerApplication.setLatitude(0.0);
            RunnerApplication.setLongitude(0.0);
            RunnerApplication.setSpeed(0.0);
            RunnerApplication.setAngle(0.0);
        }
        sendLocation();
    }

    private void sendLocation() {
        Call<JsonObject> call = ServiceLoader.createService(AppService.class).sendLocation("Bearer " + Util.getAuthorizationKey(SendLocationSerivce.this),
                Util.getFcmToken(SendLocationSerivce.this),
                RunnerApplication.getLatitude(),
                RunnerApplication.getLongitude(),
                RunnerApplication.getSpeed(),
                RunnerApplication.getAngle(),
                1);
        call.enqueue(new DataCallback<JsonObject>(SendLocationSerivce.this, false) {
            @Override
            protected void failure(Response<JsonObject> response) {
                JsonObject data = response.body();
                if (Util.validateResponseKey(data, App.MESSAGE)) {
                    Toast.makeText(getApplicationContext(), data.get(App.MESSAGE).getAsString(), Toast.LENGTH_SHORT).show();
                }
            }

            // Transport errors are dropped; the next tick sends again.
            @Override
            protected void failure(Throwable failure) {

            }

            @Override
            protected void success(Response<JsonObject> response) {
                JsonObject data = response.body();
                if (Util.validateResponseStatus(SendLocationSerivce.this, data)) {
                    if (Util.validateResponseKey(data, App.ORDERS)) {
                        // The orders array is written back to JSON text, parsed as Order[] and
                        // stored as JSON through writeObject, replacing any earlier list.
                        final String json = Util.json(data.get(App.ORDERS).getAsJsonArray());
                        Order[] orders = Util.convert(json, Order[].class);
                        Util.writeObject(SendLocationSerivce.this, Constants.App.TODAY_ORDERS, orders);
                    }
                }
            }
        });
    }
}
