/*
 * Opens TrackingActivity with an order position and checks the text the map view reports: a marker
 * for the order, a marker for the runner turned to RunnerApplication's angle, and a camera that
 * spans both. It then checks that the map follows later changes to the stored position after the
 * activity returns to the front.
 */
package com.alvedor.rider;

import android.content.Intent;

import com.alvedor.RunnerApplication;
import com.alvedor.rider.activities.TrackingActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TrackingTest extends AppCase {

    @Test
    public void theMapShowsTheOrderAndTheRiderTurnedToItsHeadingAndFitsBoth() {
        // These are set before the start because the screen reads the runner's position and
        // heading from RunnerApplication, not from the Intent.
        RunnerApplication.setLatitude(49.88);
        RunnerApplication.setLongitude(-97.15);
        RunnerApplication.setAngle(135);
        host.start(new Intent(host.app, TrackingActivity.class)
                .putExtra("latitude", 49.8951).putExtra("longitude", -97.1384));
        assertTrue(host.until(() -> !host.text("map").isEmpty(), 5000));
        assertEquals("Order at 49.8951,-97.1384, turned 0.0, with icon\n"
                + "Runner at 49.88,-97.15, turned 135.0, with icon\n"
                + "camera 49.88,-97.15 to 49.8951,-97.1384", host.text("map"));

        // the rider leaves the map for a moment; back on it, the map follows the rider again
        host.start(new Intent(host.app, TrackingActivity.class));
        host.back();
        RunnerApplication.setLatitude(49.9);
        RunnerApplication.setLongitude(-97.12);
        assertTrue(host.until(() -> host.text("map").contains("Runner at 49.9,-97.12"), 5000));
    }
}
