package com.alvedor.rider.util;

/**
 * Holds the shared-preference keys, JSON field names, request codes and an endpoint path used
 * across the app, grouped in nested interfaces.
 */
public interface Constants {

    interface Runner {
        String FCM_TOKEN = "fcm_token";
        String ISAVAILABLE = "is_available";
    }

    interface App {
        String TODAY_ORDERS = "today_orders";
        String RUNNER = "runner";
        String MESSAGE = "message";
        String STORE = "store";
        String ORDERS = "orders";
    }

    interface Requests {
        int READ_PHONE_STATE_WRITE_EXTERNAL_STORAGE = 100;
        int LOCATION_PERMISSION_REQUEST_CODE = 101;
    }

    interface RequestCodes {
        int ORDER_STATUS_UPDATE = 101;
    }

    interface Login {
        /**
         * Same text as App.RUNNER, so both name the same preference key and JSON field.
         */
        String RUNNER = "runner";
        String API_TOKEN = "api_token";
    }

    interface Data {
        String BODY = "body";
        String TITLE = "title";
    }

    String AUTHENTICATE = "api/runner/authenticate";
}
