/*
 * Builds one row per ordered product: name, subtitle, add-ons, quantity, an optional
 * struck-through list price and the line total, with prices prefixed by the stored store's
 * currency. setOrderItems keeps the array that getView reads and also refills the adapter's own
 * list, which supplies the row count. Both must be set together so that positions stay within the
 * array. getView inflates a new row on every call and does not reuse convertView.
 */
package com.alvedor.rider.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alvedor.rider.R;
import com.alvedor.rider.model.Order;
import com.alvedor.rider.model.ProductAddon;
import com.alvedor.rider.model.Store;
import com.alvedor.rider.util.Util;

public class OrderLineItemAdapter extends ArrayAdapter<Order.OrderProducts> {
    /**
     * getView reads rows from this array, while the superclass list only decides how many rows
     * exist.
     */
    private Order.OrderProducts[] orderItems;

    public OrderLineItemAdapter(Context context, int resource) {
        super(context, resource);
    }


    public void setOrderItems(Order.OrderProducts[] orderItems) {
        this.orderItems = orderItems;


        // clear followed by addAll replaces the previous rows instead of appending to them.
        clear();
        addAll(orderItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // The store is read again for every row that is drawn.
        Store store = Util.getStore(getContext());

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the list attaches the returned row itself.
        View rowView = inflater.inflate(R.layout.checkout_item, parent, false);

        TextView quantity = (TextView) rowView.findViewById(R.id.item_quantity);
        TextView mrp = (TextView) rowView.findViewById(R.id.item_mrp);
        TextView total = (TextView) rowView.findViewById(R.id.item_price);
        TextView itemSubtitle=(TextView) rowView.findViewById(R.id.item_sub_title);
        TextView itemname = (TextView) rowView.findViewById(R.id.item_name);

        TextView extras = (TextView) rowView.findViewById(R.id.item_extra);



        Order.OrderProducts item = orderItems[position];
        itemname.setText(item.getProduct_name());
        itemSubtitle.setText(item.getSubtitle());


        // A null or empty add-on array leaves the extras view with whatever text the layout gives
        // it.
        if (item.getProduct_addon() != null && item.getProduct_addon().length > 0) {
            String addons = "<b>Addon</b> ";
            ProductAddon[] addon = item.getProduct_addon();
            // Each name is followed by ", ", so the text ends with a separator: add-ons A and B
            // give "<b>Addon</b> A, B, ", shown as a bold label before the names.
            for (int i = 0, size = addon.length; i < size; i++) {
                addons += addon[i].getName();
                addons += (", ");

            }
            // From API 24 the overload that takes line-break flags is used; older versions fall
            // back to the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                extras.setText(Html.fromHtml(addons, Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH));

            } else {
                extras.setText(Html.fromHtml(addons));
            }
        }
        // A quantity of 0 or less hides the label instead of showing "Qty:0".
        if (item.getQty() > 0) {
            quantity.setVisibility(View.VISIBLE);
            quantity.setText("Qty:" + item.getQty());
        } else {
            quantity.setVisibility(View.GONE);
        }
        // The list price shows only when mrp times quantity exceeds the total, and that product is
        // the value shown: mrp 5.0 and qty 2 show the currency followed by 10.0.
        if (item.getMrp() * item.getQty() > item.getTotal()) {
            mrp.setText(store.getCurrency() + item.getMrp() * item.getQty());
            mrp.setVisibility(View.VISIBLE);
            mrp.setPaintFlags(mrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            mrp.setVisibility(View.GONE);
        }
        // The line total always shows, as the currency followed by the total, for example the
        // currency then 8.5.
        total.setText(store.getCurrency() + item.getTotal());
        return rowView;
    }


}
