/*
 * Covers the login screen end to end against the backend. A valid login stores the token, store
 * and runner and opens home, while empty fields are stopped in the app before any request. A
 * refused login keeps the form, a stored login skips it, and sign-out clears every preference.
 */
package com.alvedor.rider;

import com.alvedor.rider.activities.LoginActivity;
import com.alvedor.rider.activities.MainActivity;
import com.alvedor.rider.activities.ProfileActivity;
import com.alvedor.rider.util.Util;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SignInTest extends AppCase {

    @Test
    public void signInStoresTheLoginAndOpensHome() {
        signIn();
        assertTrue(host.current() instanceof MainActivity);
        assertTrue(Util.isLoggedIn(host.app));
        assertNotNull(Util.getAuthorizationKey(host.app));
        // The currency comes from the sign-in reply and is read back here from what the app
        // stored.
        assertEquals("$", Util.getStore(host.app).getCurrency());
        assertEquals("Sam Carter", host.text("txt_name"));
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        host.launch();
        // A username of only spaces is refused as empty, so the field is trimmed before the check.
        host.type("username", "   ");
        host.click("sign_in_button", 0);
        // With the username filled, the empty password is the next field refused.
        host.type("username", "sam");
        host.click("sign_in_button", 0);
        host.settle(1000);
        // a request would have brought the server's "Invalid username or password" too
        assertEquals(Arrays.asList("Please Enter Username", "Please Enter Password"), host.toasts());
        assertTrue(host.current() instanceof LoginActivity);
    }

    @Test
    public void aRefusalShowsTheServersMessageAndKeepsTheForm() {
        signIn("sam", "wrong");
        assertTrue(host.toasts().contains("Invalid username or password"));
        assertTrue(host.current() instanceof LoginActivity);
        // A refusal leaves the login flag unset, so the next launch still shows the form.
        assertFalse(Util.isLoggedIn(host.app));
        assertEquals("sam", host.text("username"));
    }

    @Test
    public void aSignedInRiderGoesStraightHome() {
        signIn();
        // A second launch after sign-in finds the stored login and skips the form.
        host.launch();
        assertTrue(host.current() instanceof MainActivity);
    }

    @Test
    public void profileShowsTheStoredRunner() {
        signIn();
        host.click("txt_my_profile", 0);
        assertTrue(host.current() instanceof ProfileActivity);
        assertEquals(Arrays.asList("Sam Carter", "sam@alvedor.example", "5550101"),
                Arrays.asList(host.text("txt_name"), host.text("txt_email"), host.text("txt_mobile")));
    }

    @Test
    public void signOutClearsTheDataAndOpensTheForm() {
        signIn();
        host.click("txt_signout", 0);
        assertTrue(host.until(() -> host.current() instanceof LoginActivity, 5000));
        // Every preference key is gone, not only the token.
        assertEquals(Collections.emptyMap(), Util.getPreferences(host.app).getAll());
    }
}
