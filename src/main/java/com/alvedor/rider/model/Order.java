/*
 * Gson fills the private fields straight from the server JSON by their snake_case names. Nothing
 * in the class changes them after parsing, since it has only getters. To cross a Parcel the whole
 * order, with its nested totals, products and addons, becomes one string and is parsed back, so
 * the nested types need no Parcelable code of their own.
 */
package com.alvedor.rider.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvedor.rider.util.Util;

/**
 * One order as the server sends it. It travels in an Intent as its JSON text.
 */
public class Order implements Parcelable {
    /**
     * The int id is what orderStatusUpdate takes as order_id, while the string order_id is the
     * number shown in titles such as Order #1001.
     */
    private int id;
    private String order_id;
    /**
     * It is kept as the server's text, and nothing here parses it into a date.
     */
    private String order_placed_at;
    private String status;
    private String shipping_name;
    private String shipping_mobile_no;
    private String shipping_address;
    private String shipping_landmark;
    private String shipping_locality;
    /**
     * These are primitives, so they stay 0.0 when the JSON lacks them.
     */
    private double latitude;
    private double longitude;
    /**
     * The arrays are null, not empty, when their key is absent, and the same holds for
     * product_addon, so readers must check for null.
     */
    private OrderTotal[] order_totals;
    private OrderProducts[] order_products;

    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            // This reads back the one string that writeToParcel wrote, so the two must stay in
            // step: exactly one string each way.
            return Util.convert(in.readString(), Order.class);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Util.json(this));
    }

    public int getId() {
        return id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_placed_at() {
        return order_placed_at;
    }

    public String getStatus() {
        return status;
    }

    public String getShipping_name() {
        return shipping_name;
    }

    public String getShipping_mobile_no() {
        return shipping_mobile_no;
    }

    public String getShipping_address() {
        return shipping_address;
    }

    public String getShipping_landmark() {
        return shipping_landmark;
    }

    public String getShipping_locality() {
        return shipping_locality;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public OrderTotal[] getOrder_totals() {
        return order_totals;
    }

    public OrderProducts[] getOrder_products() {
        return order_products;
    }

    public static class OrderTotal {
        private String name;
        private double amount;

        public String getName() {
            return name;
        }

        public double getAmount() {
            return amount;
        }
    }

    /**
     * qty, mrp and total are taken as sent, and nothing here checks that total equals qty times
     * mrp.
     */
    public static class OrderProducts {
        private String product_name;
        private String subtitle;
        private ProductAddon[] product_addon;
        private int qty;
        private double mrp;
        private double total;

        public String getProduct_name() {
            return product_name;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public ProductAddon[] getProduct_addon() {
            return product_addon;
        }

        public int getQty() {
            return qty;
        }

        public double getMrp() {
            return mrp;
        }

        public double getTotal() {
            return total;
        }
    }
}
