/*
 * Collects static helpers for the rest of the app. Most of them read or write one private
 * shared-preferences file, and objects such as the runner, store and orders are kept there as Gson
 * JSON strings. Server replies are checked with validateResponseKey and validateResponseStatus,
 * which show the reply's message as a toast when the status is not 1. The file also holds helpers
 * that size a ListView to its rows, log out through the API, describe the device, build map marker
 * icons and reformat date strings.
 */
package com.alvedor.rider.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.alvedor.rider.BuildConfig;
import com.alvedor.rider.R;
import com.alvedor.rider.activities.LoginActivity;
import com.alvedor.rider.api.AppService;
import com.alvedor.rider.api.DataCallback;
import com.alvedor.rider.api.ServiceLoader;
import com.alvedor.rider.model.Runner;
import com.alvedor.rider.model.Store;
import com.alvedor.rider.util.Constants.App;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Response;

public class Util {
    /**
     * Every helper here uses this one file, so clearAllData wipes the token, login flag, FCM
     * token, runner, store and stored orders together.
     */
    public static final String PREF_NAME = "ENUMERATOR_PREFERENCES";

    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";

    public static final int MODE = Context.MODE_PRIVATE;

    /**
     * Each row is built fresh with a null convertView and measured with no size limits, then the
     * heights are summed. Dividers sit only between rows, so 3 rows of 40 px with a 2 px divider
     * give 120 + 2 × 2 = 124.
     */
    public static void updateListSize(ListView listView) {
        ListAdapter mAdapter = listView.getAdapter();
        if (mAdapter == null)
            return;
        int totalHeight = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View mView = mAdapter.getView(i, null, listView);
            mView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            totalHeight += mView.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Math.max keeps an empty adapter at height 0 instead of minus one divider.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(mAdapter.getCount() - 1, 0));
        listView.setLayoutParams(params);
        Log.i("height of listItem:", String.valueOf(totalHeight));
    }

    public static boolean isLoggedIn(Context mContext) {
        return getPreferences(mContext).getBoolean(KEY_IS_LOGGED_IN, false);
    }

    /**
     * Expects api_token, runner and store in the reply; a missing member makes get return null and
     * the following call throw. Each put opens its own editor and commits synchronously.
     */
    public static void createLogin(Context mContext, JsonObject data) {
        getEditor(mContext).putBoolean(KEY_IS_LOGGED_IN, true).commit();
        getEditor(mContext).putString(Constants.Login.API_TOKEN, data.get(Constants.Login.API_TOKEN).getAsString()).commit();
        setRunner(mContext, convert(json(data.get(Constants.Login.RUNNER).getAsJsonObject()), Runner.class));
        setStore(mContext, convert(json(data.get(Constants.App.STORE).getAsJsonObject()), Store.class));
    }

    /**
     * Returns null when no store has been saved, because the default string is null.
     */
    public static Store getStore(Context mContext) {
        return readObject(Store.class, mContext, Constants.App.STORE, null);
    }

    public static void setStore(Context mContext, Store data) {
        writeObject(mContext, Constants.App.STORE, data);
    }

    public static Runner getRunner(Context mContext) {
        return readObject(Runner.class, mContext, Constants.Login.RUNNER, null);
    }

    public static void setRunner(Context mContext, Runner runner) {
        writeObject(mContext, Constants.Login.RUNNER, runner);
    }

    /**
     * Each call returns a new Editor, so a change takes effect only when commit or apply is called
     * on that same editor.
     */
    public static SharedPreferences.Editor getEditor(Context mContext) {
        return getPreferences(mContext).edit();
    }

    public static SharedPreferences getPreferences(Context mContext) {
        return mContext.getSharedPreferences(PREF_NAME, MODE);
    }

    public static String getBaseUrl(Context mContext) {
        return mContext.getResources().getString(R.string.base_url);
    }

    public static int getStoreId(Context mContext) {
        // Throws NumberFormatException if the resource text is not a whole number.
        return Integer.parseInt(mContext.getResources().getString(R.string.store_id));
    }

    public static void setAuthorizationKey(Context context, String api_token) {
        getEditor(context).putString(Constants.Login.API_TOKEN, api_token).commit();
    }

    public static String getAuthorizationKey(Context context) {
        return getPreferences(context).getString(Constants.Login.API_TOKEN, null);
    }

    public static void setFcmToken(Context context, String fcm_token) {
        getEditor(context).putString(Constants.Runner.FCM_TOKEN, fcm_token).commit();
    }

    public static String getFcmToken(Context context) {
        return getPreferences(context).getString(Constants.Runner.FCM_TOKEN, null);
    }

    public static void writeString(Context mContext, String key, String value) {
        getEditor(mContext).putString(key, value).commit();
    }

    public static String readString(Context mContext, String key, String defaultValue) {
        return getPreferences(mContext).getString(key, defaultValue);
    }

    public static boolean readBoolean(Context mContext, String key, boolean defaultValue) {
        return getPreferences(mContext).getBoolean(key, defaultValue);
    }

    public static void writeBoolean(Context mContext, String key, boolean value) {
        getEditor(mContext).putBoolean(key, value).commit();
    }

    public static String json(final Object data) {
        return new Gson().toJson(data);
    }

    /**
     * Gson returns null for null input, so a missing value comes back as null rather than an
     * exception.
     */
    public static <T> T convert(final String json, final Class<T> type) {
        return new Gson().fromJson(json, type);
    }

    public static boolean validateResponseKey(final JsonObject data, final String key) {
        // Data that is null or JSON null counts as missing, but a key whose value is JSON null
        // counts as present, since has and get both succeed for it.
        return !((data == null || data.isJsonNull()) || !data.has(key) || data.get(key) == null);
    }

    public static boolean validateResponseStatus(Context mContext, final JsonObject data) {
        // Only a numeric status equal to 1 passes. For example, {"status":0,"message":"x"} shows a
        // toast reading x and returns false, and a reply with no status fails without a toast
        // unless it carries a message.
        if ((data == null || data.isJsonNull()) || !data.has("status") || data.get("status") == null || data.get("status").getAsInt() != 1) {
            if (Util.validateResponseKey(data, App.MESSAGE)) {
                Toast.makeText(mContext, data.get(App.MESSAGE).getAsString(), Toast.LENGTH_SHORT).show();
            }
            return false;
        } else {
            return true;
        }
    }

    public static int getColor(Context mContext, int resId) {
        return mContext.getResources().getColor(resId);
    }

    /**
     * Unlike updateListSize, each row is measured at exactly the list's current width, so rows
     * whose text wraps report their wrapped height. A list that has not been laid out yet has
     * width 0.
     */
    public static void updateListViewSize(ListView myListView) {
        ListAdapter myListAdapter = myListView.getAdapter();
        if (myListAdapter == null)
            return;
        int totalHeight = 0, adapterCount;
        int size = View.MeasureSpec.makeMeasureSpec(myListView.getWidth(), View.MeasureSpec.EXACTLY);
        for (adapterCount = 0; adapterCount < myListAdapter.getCount(); adapterCount++) {
            View listItem = myListAdapter.getView(adapterCount, null, myListView);
            if (listItem instanceof ViewGroup) {
                // ViewGroup rows get wrap-content layout params before measuring, so each one is
                // measured under the same params.
                listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            listItem.measure(size, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        params.height = totalHeight + (myListView.getDividerHeight() * Math.max(myListAdapter.getCount() - 1, 0));
        myListView.setLayoutParams(params);
        Log.i("height of listItem:", String.valueOf(totalHeight));
    }

    public static String getDeviceId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    /**
     * Local data is cleared only after the server confirms the logout with status 1. The lock
     * covers only enqueuing the call; the callback runs later, outside it.
     */
    public synchronized static void logout(final Context context) {

        Call<JsonObject> call = ServiceLoader.createService(AppService.class).logout("Bearer " + Util.getAuthorizationKey(context));
        call.enqueue(new DataCallback<JsonObject>(context, false) {
            @Override
            protected void failure(Response<JsonObject> response) {
                JsonObject data = response.body();
                if (Util.validateResponseKey(data, App.MESSAGE)) {
                    Toast.makeText(context, data.get(App.MESSAGE).getAsString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void failure(Throwable failure) {

            }

            @Override
            protected void success(Response<JsonObject> response) {
                JsonObject data = response.body();
                if (Util.validateResponseStatus(context, data)) {
                    if (Util.validateResponseKey(data, App.MESSAGE)) {
                        Toast.makeText(context, data.get(App.MESSAGE).getAsString(), Toast.LENGTH_SHORT).show();
                    }
                    Util.clearAllData(context);
                    Intent loginActivityIntent = new Intent(context, LoginActivity.class);
                    // NEW_TASK allows starting from a non-Activity context such as a service, and
                    // CLEAR_TASK with CLEAR_TOP makes the login screen the only activity left.
                    loginActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(loginActivityIntent);
                } else {
                    if (Util.validateResponseKey(data, App.MESSAGE)) {
                        Toast.makeText(context, data.get(App.MESSAGE).getAsString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    public static void clearAllData(Context context) {
        // Removes every key in the preferences file, not only the login entries.
        getEditor(context).clear().commit();
    }

    public static JsonObject getDevice(Context context) {
        JsonObject device = new JsonObject();
        try {
            device.addProperty("device_name", Build.DEVICE);
            device.addProperty("device_model", Build.MODEL);
            device.addProperty("device_company", Build.MANUFACTURER);
            device.addProperty("device_brand", Build.BRAND);
            // Sends the numeric API level, not the release name.
            device.addProperty("os_version", Build.VERSION.SDK_INT);
            device.addProperty("app_version_code", BuildConfig.VERSION_NAME);
            device.addProperty("platform", "ANDROID");
            // getDeviceId needs the phone-state permission; without it the device id is left out.
            device.addProperty("device_id", getDeviceId(context));
        } catch (JsonSyntaxException | SecurityException e) {
            e.printStackTrace();
        }
        return device;
    }


    public static void writeObject(Context context, String key, Object value) {
        Gson gson = new Gson();
        // Gson writes a null value as the text null, which readObject turns back into null.
        String json = gson.toJson(value);
        getEditor(context).putString(key, json).commit();
    }

    public static <T> T readObject(final Class<T> type, Context context, String key, String defaultValue) {
        // The default string is parsed like stored JSON when the key is absent; a null default
        // gives null without parsing.
        String json = getPreferences(context).getString(key, defaultValue);
        return (json == null ? null : new Gson().fromJson(json, type));
    }

    public static BitmapDescriptor getMarkerIconFromDrawable(
            Context context, String resourceName, int width, int height) {
        // getIdentifier returns 0 for an unknown name, and getDrawable then throws
        // Resources.NotFoundException.
        int resId = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
        Drawable drawable = context.getResources().getDrawable(resId);
        Canvas canvas = new Canvas();
        // The drawable is first drawn at its own size. A drawable without an intrinsic size
        // reports -1, and createBitmap rejects that.
        Bitmap resizedBitmap, bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        // Scaling to the requested size uses no filtering, since the last argument is false.
        resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        return BitmapDescriptorFactory.fromBitmap(resizedBitmap);
    }

    public static String formatDate(String strDate, String strReadFormat, String strWriteFormat) {
        try {
            String strFormattedDate = "";
            // Null or blank input returns an empty string without parsing, while text that fails
            // to parse returns null from the catch below.
            if (strDate != null && strDate.trim().length() > 0) {
                SimpleDateFormat sdfread = new SimpleDateFormat(strReadFormat);
                Date date = sdfread.parse(strDate);
                SimpleDateFormat sdfwrite = new SimpleDateFormat(strWriteFormat);
                strFormattedDate = sdfwrite.format(date);
                if (strFormattedDate != null && strFormattedDate.trim().length() > 0) {
                    // Some locales print the day-period marker as a.m. or p.m., so with write
                    // pattern hh:mm a, 14:05 read as HH:mm becomes 02:05 p.m. and then 02:05 PM.
                    strFormattedDate = strFormattedDate.replace("a.m.", "AM");
                    strFormattedDate = strFormattedDate.replace("p.m.", "PM");
                }
            }
            return strFormattedDate;
        } catch (ParseException e) {
            System.out.println("Exception :" + e);
            return null;
        }
    }
}
