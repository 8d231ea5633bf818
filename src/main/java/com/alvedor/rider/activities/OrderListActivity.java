/*
 * Shows the signed-in runner's order history as a vertical list. onCreate sets up the RecyclerView
 * and gives it an OrderListAdapter that has no data yet. onResume calls updateOrderList each time
 * the screen comes to the foreground, so the list is fetched again after returning from another
 * screen. The fetch runs asynchronously through the Retrofit service; a successful response
 * replaces the adapter's orders, while error codes and failures only show a toast.
 */
package com.alvedor.rider.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.alvedor.rider.R;
import com.alvedor.rider.adapters.OrderListAdapter;
import com.alvedor.rider.api.AppService;
import com.alvedor.rider.api.ServiceLoader;
import com.alvedor.rider.model.Order;
import com.alvedor.rider.model.Runner;
import com.alvedor.rider.util.Constants;
import com.alvedor.rider.util.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderListActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private OrderListAdapter orderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);

        setTitle("Order History");

        recyclerView = findViewById(R.id.order_list_rv);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);

        orderAdapter = new OrderListAdapter(this);

        recyclerView.setAdapter(orderAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateOrderList();
    }

    private void updateOrderList() {

        // If no runner is stored under the login key, nothing is fetched and the list keeps what
        // it already showed, which is empty on first open.
        Runner runner = Util.readObject(Runner.class, this, Constants.Login.RUNNER, null);

        if (runner == null) {
            return;
        }

        AppService service = ServiceLoader.createService(AppService.class);
        // The stored key is sent with a "Bearer " prefix. The second argument, 0, is passed as it
        // stands.
        Call<Order[]> call = service.orderList("Bearer " + Util.getAuthorizationKey(this), 0);
        call.enqueue(new Callback<Order[]>() {
            @Override
            public void onResponse(Call<Order[]> call, Response<Order[]> response) {
                if (response.isSuccessful()) {
                    // The body goes straight to the adapter, whose item count treats a null array
                    // as zero rows.
                    orderAdapter.setOrders(response.body());
                } else {
                    // A non-2xx reply shows its HTTP status, for example "ErrorCode:401".
                    Toast.makeText(getBaseContext(), "ErrorCode:" + response.code(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Order[]> call, Throwable throwable) {
                // Every failure shows this same message, whatever the throwable's cause.
                Toast.makeText(getBaseContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
            }
        });
    }
}
