/*
 * Walks the order screens against the backend's data: the history list, the detail screen and its
 * status buttons, a status change that reloads the home list, and the call and directions links.
 * openHistory waits until the list activity shows at least one row. openOrder taps row n and
 * expects the detail screen at once.
 */
package com.alvedor.rider;

import android.support.v7.widget.RecyclerView;

import com.alvedor.rider.activities.MainActivity;
import com.alvedor.rider.activities.OrderDetailActivity;
import com.alvedor.rider.activities.OrderListActivity;
import com.alvedor.rider.adapters.OrderListAdapter;
import com.alvedor.rider.model.Order;
import com.alvedor.rider.util.Util;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OrdersTest extends AppCase {

    private void openHistory() {
        host.click("txt_order_history", 0);
        // Waiting on both the activity and a row keeps the checks from reading an empty list
        // before the orders call returns.
        host.until(() -> host.current() instanceof OrderListActivity && host.all("order_id").size() > 0, 5000);
    }

    private void openOrder(int n) {
        host.click("order_id", n);
        // There is no wait here, because the tap must open the detail screen at once with the
        // order carried in the Intent.
        assertTrue(host.current() instanceof OrderDetailActivity);
    }

    @Test
    public void historyListsAllTheRidersOrders() {
        signIn();
        openHistory();
        // Rows keep the server's order rather than being sorted by number, so 0987 comes after
        // 1002.
        List<String> numbers = Arrays.asList("Order No. #1001", "Order No. #1002", "Order No. #0987", "Order No. #0990");
        for (int i = 0; i < numbers.size(); i++)
            assertEquals(numbers.get(i), host.text("order_id", i));
        // The first row shows two items and 24.5 with the store's $ currency.
        assertEquals("2 items", host.text("order_total_items"));
        assertEquals("Order Amount $24.5", host.text("order_amount"));
        assertEquals("DELIVERED", host.text("status_label", 2));
    }

    @Test
    public void historyErrorsAreShown() {
        signIn();
        // The backend answers an unknown token with 401, and the app shows only that code.
        Util.setAuthorizationKey(host.app, "expired");
        host.click("txt_order_history", 0);
        host.settle(1000);
        assertEquals(Arrays.asList("ErrorCode:401"), host.toasts());
        // With the backend stopped, the next request gets no reply at all, so it takes the
        // failure(Throwable) path instead of an error code.
        host.back();
        backend.stop();
        host.click("txt_order_history", 0);
        host.settle(1000);
        assertEquals(Arrays.asList("No Internet Connection"), host.toasts());
    }

    @Test
    public void detailShowsTheOrderAndTheButtonsItsStatusAllows() {
        signIn();
        openHistory();
        openOrder(0);
        assertEquals("Order #1001", host.current().getTitle());
        assertEquals(Arrays.asList("Margherita", "Garlic bread"),
                Arrays.asList(host.text("item_name"), host.text("item_name", 1)));
        // Every addon name is followed by a comma and a space, the last one included.
        assertEquals("Addon Extra cheese, Olives, ", host.text("item_extra"));
        assertEquals("$4.0", host.text("item_mrp", 1));
        assertEquals("Order Amount $24.5", host.text("amount_payable"));
        assertEquals("Shipping Charges $3.0", host.text("shipping_charges"));
        assertEquals("Dana Lee", host.text("customer_name"));
        assertEquals("12 Main St, Near Park, Downtown", host.text("customer_address"));
        assertEquals("2 items", host.text("total_items"));
        // Order 1001 is not dispatched yet, so only the picked button shows and the delivery group
        // is absent.
        assertEquals(1, host.all("txt_picked").size());
        assertEquals(0, host.all("linearButtons").size());

        host.back();
        openOrder(2);
        // Row 2 is delivered, so neither the picked button nor the delivery group shows.
        assertEquals(0, host.all("txt_picked").size() + host.all("linearButtons").size());
    }

    @Test
    public void aStatusChangeIsPostedAndTheHomeListReloads() {
        MainActivity home = signIn();
        // today's orders reach the home list through the location service
        host.click("switch_availability", 0);
        host.until(() -> Util.readString(host.app, "today_orders", null) != null, 5000);
        // Going to the profile and back brings home to the front again, and then its list is
        // awaited.
        host.click("txt_my_profile", 0);
        host.back();
        host.until(() -> host.all("order_id").size() > 0, 2000);
        // a tap that lands before the timer's refresh of the list is laid out is ignored
        ((OrderListAdapter) ((RecyclerView) host.find("order_list_rv", 0)).getAdapter())
                .setOrders(Util.readObject(Order[].class, host.app, "today_orders", null));
        host.click("order_id", 0);
        // home is the activity that signIn returned, so the test checks identity and not just
        // type.
        assertTrue(host.current() == home);
        openOrder(0);
        // Picked posts dispatched; the app then returns to home, whose row shows the new status,
        // and the server's message appears as a toast.
        host.click("txt_picked", 0);
        assertTrue(host.until(() -> host.current() == home && host.text("status_label").equals("DISPATCHED"), 5000));
        assertTrue(host.toasts().contains("Order #1001 is dispatched"));

        openOrder(0);
        // Once the order is dispatched, the delivery button group appears in place of picked.
        assertEquals(1, host.all("linearButtons").size());
        host.click("txt_delivered", 0);
        assertTrue(host.until(() -> host.current() == home && host.text("status_label").equals("DELIVERED"), 5000));
    }

    @Test
    public void callAndDirectionsGoToTheDialerAndTheMapsApp() {
        signIn();
        openHistory();
        // Tapping call on row 3 starts nothing and shows only this toast.
        openOrder(3);
        host.click("callLinearLayout", 0);
        assertEquals(Arrays.asList("Your call could not completed yet"), host.toasts());
        host.back();
        openOrder(0);
        host.click("callLinearLayout", 0);
        host.click("trackLinearLayout", 0);
        // host.outside holds the Intents the app sent out of itself as URI strings: a direct call
        // action on the number, and a maps link with the order's coordinates as daddr aimed at the
        // Maps app component.
        assertEquals(Arrays.asList("tel:5550199#Intent;action=android.intent.action.CALL;end",
                "http://maps.google.com/maps?f=d&daddr=49.8951,-97.1384&dirflg=d&layer=t#Intent;"
                        + "component=com.google.android.apps.maps/com.google.android.maps.MapsActivity;end"), host.outside);
    }
}
