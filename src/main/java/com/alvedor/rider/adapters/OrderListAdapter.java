package com.alvedor.rider.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvedor.rider.R;
import com.alvedor.rider.activities.OrderDetailActivity;
import com.alvedor.rider.model.Order;
import com.alvedor.rider.util.Constants;
import com.alvedor.rider.util.Util;

/**
 * Binds each Order to a card. Tapping a card opens OrderDetailActivity for that order.
 */
public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.MyViewHolder> {
    private Order[] orders;
    private Context context;

    public OrderListAdapter(Context context) {
        this.context = context;
    }


    public void setOrders(Order[] orders) {
        // Replaces the whole array without diffing, so every visible row is rebound. Null is
        // allowed and shows no rows.
        this.orders = orders;

        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Order order = orders[position];

        //        order date
        holder.orderDate.setText(Util.formatDate(order.getOrder_placed_at(), "yyyy-MM-dd hh:mm:ss", "dd-MMM-yy hh:mm a"));
        // Counts product lines, not quantities: two of the same pizza count as 1 item.
        holder.orderTotalItems.setText(order.getOrder_products().length + " items");
        holder.orderId.setText("Order No. #" + order.getOrder_id());
        String currency = Util.getStore(context).getCurrency();
        // Only the first total named "total", ignoring case, is shown. If none matches, the amount
        // view is left empty.
        holder.orderAmount.setText("");
        for (Order.OrderTotal orderTotal : order.getOrder_totals()) {
            if (orderTotal.getName().equalsIgnoreCase("total")) {
                holder.orderAmount.setText("Order Amount " + currency + orderTotal.getAmount());
                break;
            }
        }
        holder.statusLabel.setText(order.getStatus().toUpperCase());

        // Unlike the total lookup, status matching is case-sensitive. Only "delivered" and
        // "cancelled" get a label background; other statuses clear the one a recycled row had.
        if (order.getStatus().equals("delivered")) {

            // setBackground exists only from API 16; older devices keep the default label.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.statusLabel.setBackground(context.getResources()
                        .getDrawable(R.drawable.delivered_label));
            }

        } else if (order.getStatus().equals("cancelled") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            holder.statusLabel.setBackground(context.getResources()
                    .getDrawable(R.drawable.cancelled_label));

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.statusLabel.setBackground(null);
        }
    }


    @Override
    public int getItemCount() {
        return orders == null ? 0 : orders.length;
    }

    public void onCardSelection(OrderListAdapter.MyViewHolder holder, int position, View v) {
        // While setOrders' refresh is not laid out yet the row has no position; the tap is ignored.
        if (position == RecyclerView.NO_POSITION)
            return;

        Order order = orders[position];
        // The whole Order goes in the intent under "order". context must be an Activity for the
        // cast below, and ORDER_STATUS_UPDATE is the request code returned to onActivityResult.
        Intent in = new Intent(context, OrderDetailActivity.class);
        in.putExtra("order", order);
        ((Activity) context).startActivityForResult(in, Constants.RequestCodes.ORDER_STATUS_UPDATE);


    }


    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        TextView orderAmount, statusLabel, orderId, orderDate, orderTotalItems;
        ImageView imgOrder;

        public MyViewHolder(View itemView) {
            super(itemView);

            orderAmount = itemView.findViewById(R.id.order_amount);
            statusLabel = itemView.findViewById(R.id.status_label);
            orderId = itemView.findViewById(R.id.order_id);
            orderDate = itemView.findViewById(R.id.order_date);
            orderTotalItems = itemView.findViewById(R.id.order_total_items);
            imgOrder = itemView.findViewById(R.id.img_order);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            onCardSelection(this, getAdapterPosition(), v);
        }

    }
}
