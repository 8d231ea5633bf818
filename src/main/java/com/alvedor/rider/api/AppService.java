/*
 * Declares the rider HTTP calls as Retrofit methods, and ServiceLoader.createService builds their
 * objects. Form-encoded posts send their @Field values as the request body, and GET calls send
 * @Query values in the URL. Most replies parse into a Gson JsonObject, while orderList parses
 * straight into an Order array.
 */
package com.alvedor.rider.api;

import com.alvedor.rider.model.Order;
import com.alvedor.rider.util.Constants;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The rider backend's calls. Each one but verifyUser carries the "Bearer &lt;api_token&gt;" header.
 */
public interface AppService {

    @FormUrlEncoded
    @POST(Constants.AUTHENTICATE)
    Call<JsonObject> verifyUser(@Field("username") String username, @Field("password") String password,
                                @Field("store_id") int storeId);

    /**
     * The paths have no leading slash, so Retrofit resolves them under the base URL's own path,
     * not the host root.
     */
    @POST("api/runner/logout")
    Call<JsonObject> logout(@Header("Authorization") String authorization);

    /**
     * This call shares its path with service below, which is the only one that sends an
     * availability field.
     */
    @GET("api/runner/service")
    Call<JsonObject> getServiceStatus(@Header("Authorization") String authorization);

    /**
     * The tests send 1 for on and 0 for off as the int field.
     */
    @FormUrlEncoded
    @POST("api/runner/service")
    Call<JsonObject> service(@Header("Authorization") String authorization,
                             @Field(Constants.Runner.ISAVAILABLE) int isAvailable);

    /**
     * today 1 lists today's orders, 0 all of the runner's orders.
     */
    @GET("api/runner/orders")
    Call<Order[]> orderList(@Header("Authorization") String authorization, @Query("today") int today);

    /**
     * No status check is made here, so whatever string is passed is posted; the tests use
     * dispatched and delivered.
     */
    @FormUrlEncoded
    @POST("api/runner/order/status")
    Call<JsonObject> orderStatusUpdate(@Header("Authorization") String authorization,
                                       @Field("status") String status, @Field("order_id") int orderId);

    /**
     * Each position report also sends the FCM token and availability again, as one form post.
     */
    @FormUrlEncoded
    @POST("api/runner/location")
    Call<JsonObject> sendLocation(@Header("Authorization") String authorization,
                                  @Field(Constants.Runner.FCM_TOKEN) String fcmToken,
                                  @Field("latitude") double latitude, @Field("longitude") double longitude,
                                  @Field("speed") double speed, @Field("angle") double angle,
                                  @Field(Constants.Runner.ISAVAILABLE) int isAvailable);
}
