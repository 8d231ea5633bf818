/*
 * Home screen for a signed-in runner: shows their name, today's orders and an availability switch,
 * with links to order history, profile and sign-out. On create it asks the server for the current
 * availability, sets the switch, and starts or stops SendLocationSerivce to match. Flipping the
 * switch sends the new value and handles the reply the same way. The open field gates the switch
 * listener so that setChecked calls made from replies do not send another update. While resumed, a
 * Timer reloads the list every ten seconds from the TODAY_ORDERS entry in local storage, which
 * updateOrderList refreshes after an order's status changes.
 */
package com.alvedor.rider.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.alvedor.RunnerApplication;
import com.alvedor.rider.R;
import com.alvedor.rider.adapters.OrderListAdapter;
import com.alvedor.rider.api.AppService;
import com.alvedor.rider.api.DataCallback;
import com.alvedor.rider.api.ServiceLoader;
import com.alvedor.rider.model.Order;
import com.alvedor.rider.model.Runner;
import com.alvedor.rider.service.SendLocationSerivce;
import com.alvedor.rider.util.Constants;
import com.alvedor.rider.util.Util;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Recreated on each onResume and cancelled in onPause and onDestroy, so at most one timer runs
     * while the screen is visible.
     */
    Timer timer;
    TimerTask timerTask;
    /**
     * Built on the main thread, so runnables posted from the Timer's background thread run on the
     * UI thread where the adapter may be touched.
     */
    final Handler handler = new Handler();

    TextView txt_order_history;
    TextView txt_my_profile;
    TextView txt_name;
    private RecyclerView recyclerView;
    private OrderListAdapter orderAdapter;
    private SwitchCompat switch_availability;

    Runner runner;
    private ProgressDialog dialog;
    /**
     * 0 until the first status reply arrives and while an availability update is in flight, 1
     * otherwise. The switch listener sends updates only when it is 1.
     */
    private int open = 0;
    TextView txt_signout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        switch_availability = (SwitchCompat) findViewById(R.id.switch_availability);
        switch_availability.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only toggles made after open became 1 reach updateAvailability. The callbacks
                // call setChecked before they set open back to 1.
                if (open == 1) {
                    // The server receives 1 for on and 0 for off.
                    int availability = buttonView.isChecked() ? 1 : 0;
                    updateAvailability(availability, true);
                }
            }
        });

        txt_name = (TextView) findViewById(R.id.txt_name);
        txt_order_history = (TextView) findViewById(R.id.txt_order_history);
        txt_order_history.setOnClickListener(this);
        txt_my_profile = (TextView) findViewById(R.id.txt_my_profile);
        txt_my_profile.setOnClickListener(this);

        runner = Util.getRunner(MainActivity.this);
        // The stored Runner from Util supplies the name shown at the top.
        txt_name.setText(runner.getName());

        recyclerView = (RecyclerView) findViewById(R.id.order_list_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        orderAdapter = new OrderListAdapter(MainActivity.this);
        recyclerView.setAdapter(orderAdapter);
        txt_signout = (TextView) findViewById(R.id.txt_signout);
        txt_signout.setOnClickListener(this);

        // Availability is fetched only on create, not on each resume.
        getServiceStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTimer();
    }

    //    timer task related code
    public void startTimer() {
        timer = new Timer();
        initializeJob();
        // The first reload runs after 100 ms, then every 10000 ms (ten seconds) until cancelled.
        timer.schedule(timerTask, 100, 10000);
    }

    public void stoptimertask() {
        if (timer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is cleared and startTimer
            // builds a new one on the next resume.
            timer.cancel();
            timer = null;
        }
    }

    public void initializeJob() {
        // A fresh TimerTask is needed each time because a TimerTask can be scheduled only once.
        timerTask = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        //update orders from local storage
                        Order[] orders = Util.readObject(Order[].class, MainActivity.this, Constants.App.TODAY_ORDERS, null);
                        orderAdapter.setOrders(orders);
                    }
                });
            }
        };
    }

    public void getServiceStatus() {
        // The auth key is sent as a Bearer token in the header argument.
        ServiceLoader.createService(AppService.class)
                .getServiceStatus("Bearer " + Util.getAuthorizationKey(this))
                .enqueue(new DataCallback<JsonObject>(this, false) {
                    @Override
                    protected void success(Response<JsonObject> response) {
                        JsonObject object = response.body();
                        if(Util.validateResponseStatus(getApplicationContext(), object)){
                            RunnerApplication.setAvailable(object.get(Constants.Runner.ISAVAILABLE).getAsInt());
                            boolean availabilty = RunnerApplication.isAvailable() == 1;
                            // open is still 0 here on the first reply, so this setChecked does not
                            // send an update back.
                            switch_availability.setChecked(availabilty);
                            if(availabilty)
                                startService(new Intent(MainActivity.this, SendLocationSerivce.class));
                            else
                                stopService(new Intent(MainActivity.this, SendLocationSerivce.class));
                        }
                        // Set after the switch has been synced, and on every reply path, so the
                        // switch becomes live even when the status check fails.
                        open = 1;
                    }

                    @Override
                    protected void failure(Response<JsonObject> response) {
                        // Failures also enable the switch, leaving it at its layout default so the
                        // runner can still toggle.
                        open = 1;
                        JsonObject object = response.body();
                        if(Util.validateResponseKey(object, Constants.App.MESSAGE)) {
                            Toast.makeText(getApplicationContext(), object.get(Constants.App.MESSAGE).getAsString(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    protected void failure(Throwable t) {
                        open = 1;
                    }
                });
    }

    /**
     * open is cleared first, so the setChecked in the reply does not call back into
     * updateAvailability.
     */
    public void updateAvailability(int availability, boolean withProgress) {
        open = 0;
        if(withProgress)
            showProgress(MainActivity.this, "Please wait...");
        ServiceLoader.createService(AppService.class)
                .service("Bearer " + Util.getAuthorizationKey(this), availability)
                .enqueue(new DataCallback<JsonObject>(this, false) {
                    @Override
                    protected void success(Response<JsonObject> response) {
                        MainActivity.this.hideProgress();
                        JsonObject object = response.body();
                        if(Util.validateResponseStatus(getApplicationContext(), object)){
                            RunnerApplication.setAvailable(object.get(Constants.Runner.ISAVAILABLE).getAsInt());
                            boolean availabilty = RunnerApplication.isAvailable() == 1;
                            // The switch is set to the server's value rather than the one the user
                            // chose. The service is started or stopped to match it.
                            switch_availability.setChecked(availabilty);
                            if(availabilty)
                                startService(new Intent(MainActivity.this, SendLocationSerivce.class));
                            else
                                stopService(new Intent(MainActivity.this, SendLocationSerivce.class));
                        } else {
                            // On a rejected update the switch is still reset to the server's
                            // value, which undoes the toggle. For example, turning it on when the
                            // server returns 0 flips it back off. The service is left as it was.
                            RunnerApplication.setAvailable(object.get(Constants.Runner.ISAVAILABLE).getAsInt());
                            boolean availabilty = RunnerApplication.isAvailable() == 1;
                            switch_availability.setChecked(availabilty);
                            if(Util.validateResponseKey(object, Constants.App.MESSAGE))
                                Toast.makeText(getApplicationContext(), object.get(Constants.App.MESSAGE).getAsString(), Toast.LENGTH_SHORT).show();
                        }
                        // Set only after setChecked, so the switch change above is not sent again.
                        open = 1;
                    }

                    @Override
                    protected void failure(Response<JsonObject> response) {
                        // open is set back to 1 on this path and the next one too, so the next
                        // toggle sends again.
                        open = 1;
                        MainActivity.this.hideProgress();
                        JsonObject object = response.body();
                        if(Util.validateResponseKey(object, Constants.App.MESSAGE)) {
                            Toast.makeText(getApplicationContext(), object.get(Constants.App.MESSAGE).getAsString(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    protected void failure(Throwable t) {
                        open = 1;
                        MainActivity.this.hideProgress();
                    }
                });
    }

    protected void hideProgress() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    protected void showProgress(Context context, String message) {

        // Created on first use with the given context; later calls reuse it and only change the
        // message.
        if (dialog == null) {

            dialog = new ProgressDialog(context);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);

        }
        dialog.setMessage(message);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_order_history:
                startActivity(new Intent(MainActivity.this, OrderListActivity.class));
                break;

            case R.id.txt_my_profile:
                startActivity(new Intent(MainActivity.this, ProfileActivity.class));
                break;

            case R.id.txt_signout:
                // The location service is stopped before logging out, so no more locations are
                // sent for this runner.
                stopService(new Intent(getApplicationContext(), SendLocationSerivce.class));
                Util.logout(MainActivity.this);
                break;

        }
    }

    private void updateOrderList() {
        Runner runner = Util.readObject(Runner.class, this, Constants.Login.RUNNER, null);
        // Nothing is fetched when no runner is stored.
        if (runner == null) return;
        ServiceLoader.createService(AppService.class)
                .orderList("Bearer " + Util.getAuthorizationKey(this), 1).enqueue(new Callback<Order[]>() {
            @Override
            public void onResponse(Call<Order[]> call, final Response<Order[]> response) {
                if (response.isSuccessful()) {
                    orderAdapter.setOrders(response.body());
                    // The fresh list is shown and saved under TODAY_ORDERS, so the next timer tick
                    // reads the same data.
                    Util.writeObject(MainActivity.this, Constants.App.TODAY_ORDERS, response.body());
                } else {
                    // A non-2xx reply shows its HTTP code, such as "ErrorCode:500".
                    Toast.makeText(getBaseContext(), "ErrorCode:" + response.code(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Order[]> call, Throwable t) {
                // Every failure without a response is reported as having no connection.
                Toast.makeText(getBaseContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ORDER_STATUS_UPDATE is the result OrderDetailActivity sets after a successful status
        // update. requestCode is not checked.
        if (resultCode == Constants.RequestCodes.ORDER_STATUS_UPDATE) {
            updateOrderList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reloads stop while the screen is off view; onResume starts a new timer.
        stoptimertask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stoptimertask();
    }
}
