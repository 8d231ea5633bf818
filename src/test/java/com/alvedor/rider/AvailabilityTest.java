/*
 * Checks the home screen's availability switch against the backend's live record for sam. The
 * record must follow the server on sign-in, and each toggle posts is_available and starts or stops
 * SendLocationSerivce. A refused off request leaves the switch on, and a location tick stores both
 * the position and today's orders. The helpers read the switch, the host's running services and
 * the server's stored value.
 */
package com.alvedor.rider;

import android.widget.CompoundButton;

import com.alvedor.RunnerApplication;
import com.alvedor.rider.api.AppService;
import com.alvedor.rider.api.ServiceLoader;
import com.alvedor.rider.model.Order;
import com.alvedor.rider.service.SendLocationSerivce;
import com.alvedor.rider.util.Util;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AvailabilityTest extends AppCase {

    private boolean switchOn() {
        return ((CompoundButton) host.find("switch_availability", 0)).isChecked();
    }

    private boolean locationServiceRuns() {
        return host.services.containsKey(SendLocationSerivce.class);
    }

    private int serverAvailability() {
        // This reads the object the backend holds, so it sees the changes the app's posts made.
        return backend.runner("sam").get("is_available").getAsInt();
    }

    @Test
    public void homeFollowsTheServersAvailability() {
        // The value is set before sign-in, so the home screen's first status read already gets 1.
        backend.runner("sam").addProperty("is_available", 1);
        signIn();
        assertTrue(host.until(this::switchOn, 5000));
        assertTrue(locationServiceRuns());
    }

    @Test
    public void theSwitchSendsAvailabilityAndFollowsTheReply() {
        signIn();
        // Gives the home screen time to load its status before the switch is touched.
        host.settle(500);
        host.click("switch_availability", 0);
        assertTrue(host.until(this::locationServiceRuns, 5000));
        assertEquals(1, serverAvailability());
        host.click("switch_availability", 0);
        assertTrue(host.until(() -> !locationServiceRuns(), 5000));
        assertEquals(0, serverAvailability());
        // After the off post the switch is unchecked again, matching the server's 0.
        assertFalse(switchOn());
    }

    @Test
    public void aRefusalShowsItsMessageAndResetsTheSwitch() throws IOException {
        signIn();
        host.settle(500);
        host.click("switch_availability", 0);
        host.until(this::locationServiceRuns, 5000);
        // Marks order 1 dispatched with a synchronous call on the test thread, using the signed-in
        // token, so the off request below meets a dispatched order.
        ServiceLoader.createService(AppService.class)
                .orderStatusUpdate("Bearer " + Util.getAuthorizationKey(host.app), "dispatched", 1).execute();
        host.click("switch_availability", 0);
        // The backend refuses to go off shift while an order is dispatched, so the switch stays on
        // and the server keeps 1.
        assertTrue(host.until(() -> ShadowToast.showedToast("Deliver or cancel your dispatched orders first"), 5000));
        assertTrue(switchOn());
        assertEquals(1, serverAvailability());
    }

    @Test
    public void afterAFailedRequestTheSwitchSendsAgain() {
        signIn();
        host.settle(500);
        String token = Util.getAuthorizationKey(host.app);
        // The backend does not know this token, so the click's request gets a 401 and takes the
        // failure path.
        Util.setAuthorizationKey(host.app, "expired");
        host.click("switch_availability", 0);
        host.settle(1000);
        Util.setAuthorizationKey(host.app, token);
        // The server value is forced to 1 so that the 0 awaited below can only come from the
        // second click's post.
        backend.runner("sam").addProperty("is_available", 1);
        host.click("switch_availability", 0);
        assertTrue(host.until(() -> serverAvailability() == 0, 5000));
    }

    @Test
    public void aLocationTickKeepsAndPostsThePositionAndStoresTodaysOrders() {
        signIn();
        // The position is given before the switch starts the location service, so its first tick
        // reports these values.
        host.gps(49.89, -97.14, 5.5f, 90f);
        host.settle(500);
        host.click("switch_availability", 0);
        // The stored today_orders value appears once a tick's reply has been kept; this test's
        // data holds two orders for today.
        assertTrue(host.until(() -> Util.readString(host.app, "today_orders", null) != null, 5000));
        assertEquals(2, Util.readObject(Order[].class, host.app, "today_orders", null).length);
        // The app keeps the last position, speed and heading in RunnerApplication, and the backend
        // record below shows that they were posted too.
        assertEquals(49.89, RunnerApplication.getLatitude(), 1e-9);
        assertEquals(-97.14, RunnerApplication.getLongitude(), 1e-9);
        assertEquals(5.5, RunnerApplication.getSpeed(), 1e-9);
        assertEquals(90, RunnerApplication.getAngle(), 1e-9);
        JsonObject runner = backend.runner("sam");
        assertEquals(49.89, runner.get("latitude").getAsDouble(), 1e-9);
        assertEquals(90, runner.get("angle").getAsDouble(), 1e-9);
    }
}
