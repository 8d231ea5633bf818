/*
 * Shows the order passed in the launching Intent's "order" extra: line items, totals, customer
 * contact, delivery address and placed date. It also offers actions to call the customer, open
 * driving directions and change the order's status. getOrderDetail fills the views and picks which
 * status buttons appear from the order's current status. A status change is sent to the server;
 * after a validated reply the activity returns ORDER_STATUS_UPDATE and closes, which MainActivity
 * uses to reload its list. showProgress and hideProgress come from BaseActivity.
 */
package com.alvedor.rider.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.alvedor.rider.R;
import com.alvedor.rider.adapters.OrderLineItemAdapter;
import com.alvedor.rider.api.AppService;
import com.alvedor.rider.api.DataCallback;
import com.alvedor.rider.api.ServiceLoader;
import com.alvedor.rider.model.Order;
import com.alvedor.rider.model.Store;
import com.alvedor.rider.util.Constants;
import com.alvedor.rider.util.Util;

import retrofit2.Response;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
    private Order order;
    private TextView amountPayableView, txt_picked, txt_delivered, txt_cancelled, shipping_charges;
    private View appForm;
    private ProgressBar mProgressView;
    LinearLayout linearButtons;
    LinearLayout callLinearLayout;
    LinearLayout trackLinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        setTitle("Order Summary");
        shipping_charges = (TextView) findViewById(R.id.shipping_charges);
        linearButtons = (LinearLayout) findViewById(R.id.linearButtons);
        txt_cancelled = (TextView) findViewById(R.id.txt_cancelled);
        txt_cancelled.setOnClickListener(this);
        txt_delivered = (TextView) findViewById(R.id.txt_delivered);
        txt_delivered.setOnClickListener(this);
        txt_picked = (TextView) findViewById(R.id.txt_picked);
        txt_picked.setOnClickListener(this);

        amountPayableView = (TextView) findViewById(R.id.amount_payable);
        callLinearLayout = (LinearLayout) findViewById(R.id.callLinearLayout);
        callLinearLayout.setOnClickListener(this);
        trackLinearLayout = (LinearLayout) findViewById(R.id.trackLinearLayout);
        trackLinearLayout.setOnClickListener(this);
        appForm = findViewById(R.id.order_detail);
        mProgressView = (ProgressBar) findViewById(R.id.progress_indicator);

        // The getColor overload that takes a Theme exists from API 23 (M); older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mProgressView.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.material_green_700, getApplicationContext().getTheme()), PorterDuff.Mode.MULTIPLY);
        } else {
            mProgressView.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.material_green_700), PorterDuff.Mode.MULTIPLY);
        }

        Intent intent = getIntent();

        // The launcher must put an Order under "order"; the next line reads it without a null
        // check.
        order = intent.getParcelableExtra("order");

        setTitle("Order #" + order.getOrder_id());
        getOrderDetail(order);
    }

    /**
     * ACTION_CALL dials directly and needs the CALL_PHONE permission; the lint check for that is
     * suppressed on this method.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.callLinearLayout:
                // A null number, or one of only spaces, shows a toast instead of starting a call.
                if (order.getShipping_mobile_no() != null && order.getShipping_mobile_no().trim().length() > 0) {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + order.getShipping_mobile_no()));
                    startActivity(callIntent);
                } else
                    Toast.makeText(this, "Your call could not completed yet", Toast.LENGTH_LONG).show();
                break;
            case R.id.trackLinearLayout:
                try {
                    // The destination (daddr) is the order's latitude and longitude joined by a
                    // comma.
                    String strUri = "http://maps.google.com/maps?f=d&daddr="+order.getLatitude()+","+order.getLongitude()+"&dirflg=d&layer=t";
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strUri));
                    // Pins the intent to the Google Maps app. If it is missing, startActivity
                    // throws ActivityNotFoundException, which the catch turns into a printed stack
                    // trace and no visible effect.
                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    startActivity(intent);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.txt_picked:
                // The picked button sends the server status "dispatched", the same value
                // getOrderDetail uses to show the delivered and cancelled controls.
                orderStatusUpdate("dispatched", true);
                break;
            case R.id.txt_delivered:
                orderStatusUpdate("delivered", true);
                break;
            case R.id.txt_cancelled:
                orderStatusUpdate("cancelled", true);
                break;
        }
    }

    public void orderStatusUpdate(String status, boolean withProgress){
        // Every caller in this class passes true, so a progress indicator is always shown while
        // the update runs.
        if(withProgress) showProgress(this, "Please wait...");

        ServiceLoader.createService(AppService.class)
                .orderStatusUpdate("Bearer " + Util.getAuthorizationKey(this), status, order.getId())
                .enqueue(new DataCallback<JsonObject>(this, false) {
                    @Override
                    protected void success(Response<JsonObject> response) {
                        OrderDetailActivity.this.hideProgress();
                        JsonObject object = response.body();
                        // On a status that does not validate, the progress is hidden and the
                        // screen stays open so the runner can retry.
                        if(Util.validateResponseStatus(OrderDetailActivity.this.getApplicationContext(), object)){
                            if(Util.validateResponseKey(object, Constants.App.MESSAGE))
                                Toast.makeText(getApplicationContext(), object.get(Constants.App.MESSAGE).getAsString(), Toast.LENGTH_SHORT).show();

                            Intent returnIntent = new Intent();
                            // Result ORDER_STATUS_UPDATE tells MainActivity to reload its order list.
                            // The screen closes only after a valid status.
                            OrderDetailActivity.this.setResult(Constants.RequestCodes.ORDER_STATUS_UPDATE, returnIntent);
                            OrderDetailActivity.this.finish();
                        }
                    }

                    @Override
                    protected void failure(Response<JsonObject> response) {
                        OrderDetailActivity.this.hideProgress();
                        JsonObject object = response.body();
                        // The key is checked first, so an error body without a message shows no
                        // toast instead of failing on get().
                        if(Util.validateResponseKey(object, Constants.App.MESSAGE))
                            Toast.makeText(getApplicationContext(), object.get(Constants.App.MESSAGE).getAsString(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void failure(Throwable t) {
                        OrderDetailActivity.this.hideProgress();
                    }
                });
    }

    public void getOrderDetail(Order order) {

        // A "dispatched" order shows the linearButtons group. Any other non-null status except
        // "delivered" and "cancelled" shows only the picked button. Delivered, cancelled or null
        // statuses leave both as the layout sets them.
        if(order.getStatus() != null && order.getStatus().equals("dispatched"))
            linearButtons.setVisibility(View.VISIBLE);
        else if(order.getStatus() != null && !order.getStatus().equals("delivered") && !order.getStatus().equals("cancelled")){
            txt_picked.setVisibility(View.VISIBLE);
        }

        ListView listView = (ListView) findViewById(R.id.order_item_list);
        OrderLineItemAdapter adapter = new OrderLineItemAdapter(getBaseContext(), android.R.layout.simple_list_item_1);
        adapter.setOrderItems(order.getOrder_products());
        listView.setAdapter(adapter);
        Util.updateListSize(listView);

        Store store = Util.getStore(this);
        for (Order.OrderTotal orderTotal : order.getOrder_totals()) {
            // Names are matched case-insensitively: "total" fills the amount line and
            // "delivery_charges" reveals the shipping line. Other names are ignored, and a
            // repeated name leaves the last one shown. For example, with currency "$" and totals
            // delivery_charges 2 and total 12, this gives "Shipping Charges $2" and "Order Amount
            // $12".
            if (orderTotal.getName().equalsIgnoreCase("total")) {
                amountPayableView.setText("Order Amount " + store.getCurrency() + orderTotal.getAmount());
            } else if (orderTotal.getName().equalsIgnoreCase("delivery_charges")) {
                shipping_charges.setVisibility(View.VISIBLE);
                shipping_charges.setText("Shipping Charges " + store.getCurrency() + orderTotal.getAmount());
            }
        }

        TextView customerNameView = (TextView) findViewById(R.id.customer_name);
        TextView customerMobileView = (TextView) findViewById(R.id.customer_mobile_no);
        // A null number leaves the field with the layout's text.
        if (order.getShipping_mobile_no() != null)
            customerMobileView.setText(order.getShipping_mobile_no());

        TextView customerAddressView = (TextView) findViewById(R.id.customer_address);

        customerNameView.setText(order.getShipping_name());
        String deliveryAddress = order.getShipping_address();
        // Landmark and locality are appended after ", " only when non-null. For example, "12 Main
        // St" with landmark "Near Park" and no locality becomes "12 Main St, Near Park".
        if (order.getShipping_landmark() != null) {
            deliveryAddress = deliveryAddress + ", " + order.getShipping_landmark();
        }
        if (order.getShipping_locality() != null) {
            deliveryAddress = deliveryAddress + ", " + order.getShipping_locality();
        }
        customerAddressView.setText(deliveryAddress);

        TextView orderDateView = (TextView) findViewById(R.id.order_date);
        // Converts the server's "yyyy-MM-dd hh:mm:ss" text into the shorter "dd-MMM-yy hh:mm a"
        // display form.
        String orderDate = Util.formatDate(order.getOrder_placed_at(), "yyyy-MM-dd hh:mm:ss", "dd-MMM-yy hh:mm a");
        orderDateView.setText(orderDate);

        TextView orderCountView = (TextView) findViewById(R.id.total_items);
        // Counts product lines, not quantities, so an order with three lines shows "3 items".
        orderCountView.setText(order.getOrder_products().length + " items");

    }
}
