/*
 * Keeps process-wide state in static fields, read and written through static accessors. onCreate
 * sets the application context and instance. The other fields hold the latest latitude, longitude,
 * angle, speed and an availability flag. MainActivity stores the server's availability value here
 * and treats 1 as available. getInstance and getAppContext return null until onCreate has run.
 */
package com.alvedor;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatDelegate;

public class RunnerApplication extends Application {
    private static RunnerApplication mInstance;
    private static Context context;

    private static double latitude;
    private static double longitude;
    private static double angle;

    /**
     * Availability as an int rather than a boolean; the shown callers compare it with 1.
     */
    private static int is_available;
    private static double speed;

    static {
        // Runs once when the class loads, before any activity inflates layouts, so AppCompat can
        // load vector drawables from resources on every screen.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so the extra dex files are loaded before onCreate or any
        // other app code runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        RunnerApplication.context = getApplicationContext();
        mInstance = this;
        super.onCreate();
    }

    public static RunnerApplication getInstance() {
        return mInstance;
    }

    public static Context getAppContext() {
        return RunnerApplication.context;
    }

    public static int isAvailable() {
        return RunnerApplication.is_available;
    }

    public static void setAvailable(int is_available) {
        RunnerApplication.is_available = is_available;
    }

    public static void setSpeed(double speed) {
        RunnerApplication.speed = speed;
    }

    public static double getSpeed() {
        return RunnerApplication.speed;
    }

    public static double getLatitude() {
        return RunnerApplication.latitude;
    }

    public static void setLatitude(double latitude) {
        RunnerApplication.latitude = latitude;
    }

    public static double getLongitude() {
        return RunnerApplication.longitude;
    }

    public static void setLongitude(double longitude) {
        RunnerApplication.longitude = longitude;
    }

    public static double getAngle() {
        return RunnerApplication.angle;
    }

    public static void setAngle(double angle) {
        RunnerApplication.angle = angle;
    }
}
