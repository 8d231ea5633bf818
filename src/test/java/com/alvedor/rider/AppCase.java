/*
 * Base for the Robolectric tests. Before each test it starts a RiderBackend on port 8089 from the
 * data file and opens a fresh AppHost, and after the test it closes both. Every test therefore
 * starts from the file's runners and orders. The signIn helpers drive the login screen the way a
 * user would.
 */
package com.alvedor.rider;

import com.alvedor.backend.RiderBackend;
import com.alvedor.host.AppHost;
import com.alvedor.rider.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Paths;

/**
 * The app in its host with the backend stand-in on base_url's port, loaded from its data file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public abstract class AppCase {
    protected RiderBackend backend;
    protected AppHost host;

    @Before
    public void startBackendAndHost() throws IOException {
        backend = new RiderBackend(8089, Paths.get("stubs/backend/data.json"));
        host = new AppHost();
    }

    @After
    public void stop() {
        host.close();
        backend.stop();
    }

    /** Fills the sign-in form and waits for the server's answer, which always shows a toast. */
    protected void signIn(String username, String password) {
        host.launch();
        host.type("username", username);
        host.type("password", password);
        host.click("sign_in_button", 0);
        // The result of until is not checked here, so a missing toast surfaces as a failure in the
        // caller's later assertions.
        host.until(() -> ShadowToast.shownToastCount() > 0, 5000);
    }

    protected MainActivity signIn() {
        // This is the login the other tests treat as valid; SignInTest uses a wrong password for
        // the refusal path.
        signIn("sam", "ride2024");
        host.toasts(); // the welcome
        return (MainActivity) host.current();
    }
}
