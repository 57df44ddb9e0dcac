/*
 * Retrofit interface for the app's HTTP endpoints, with paths resolved against the base URL of the
 * Retrofit instance that creates it. Most calls take a header map, such as the one Common stores,
 * and return Gson JsonObject or JsonArray trees for callers to parse. Each method returns a Call
 * that does nothing until executed or enqueued.
 */
package com.talroza.newhometv.data.network;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talroza.newhometv.data.model.ActiveAppModel;
import com.talroza.newhometv.data.model.LogModel;
import com.talroza.newhometv.data.model.Weather;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface NetworkService {

    @GET
    @Streaming
    @Headers("Connection: close")
    Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);



    @POST("active-code")
    Call<JsonObject> activeTvMax(@Body ActiveAppModel m);

    /**
     * Sends account, code and device as request headers instead of the body that activeTvMax uses.
     */
    @POST("v2/active-code")
    Call<JsonObject> activeTvMaxV2(@Header("ACCOUNT") String account,
                                   @Header("CODE") String Code,
                                   @Header("DEVICE") String Device);


    @GET("info")
    Call<JsonObject> getInfo(@HeaderMap Map<String, String> headerMap);

    @GET("categories")
    Call<JsonObject> getCategories(@HeaderMap Map<String, String> headerMap, @Query("type") String type);

    @GET("movies")
    Call<JsonObject> getMovie(@HeaderMap Map<String, String> headerMap, @Query("cate") String catId, @Query("page") String page, @Query("limit") String limit, @Query("keyword") String keyword);

    @GET("images")
    Call<JsonObject> getImages(@HeaderMap Map<String, String> headerMap);

    /**
     * Takes no header map; the address goes in the ip query parameter and the response maps to
     * Weather.
     */
    @GET("weather")
    Call<Weather> getWeather(@Query("ip") String ipAddress);

    @GET("types")
    Call<JsonObject> getType(@HeaderMap Map<String, String> headerMap);

    @GET("chanels")
    Call<JsonObject> getListChannel(@HeaderMap Map<String, String> headerMap);

    /**
     * Same path as getBroadcastCustom; this one selects by day, the other by a start and end
     * range.
     */
    @GET("broadcast")
    Call<JsonObject> getBroadcast(@HeaderMap Map<String, String> headerMap,
                                  @Query("chanel_id") String chanel_id,
                                  @Query("day") String day);

    @GET("broadcast")
    Call<JsonObject> getBroadcastCustom(@HeaderMap Map<String, String> headerMap,
                                  @Query("chanel_id") String chanel_id,
                                  @Query("start") String start,
                                  @Query("end") String end);


    @POST("logs-chanel")
    Call<JsonArray> writeLog(@HeaderMap Map<String, String> headerMap, @Body LogModel m);

    @GET("version/newhome")
    Call<JsonObject> getUpdateApp(@HeaderMap Map<String, String> headerMap);

    @GET("v2/cates")
    Call<JsonObject> getCategory(@HeaderMap Map<String, String> headerMap);


    @GET("ads/cates")
    Call<JsonObject> getCateAds(@HeaderMap Map<String, String> headerMap);

    @GET("ads/list")
    Call<JsonObject> getListAds(@HeaderMap Map<String, String> headerMap,@Query("chanel_id") String chanelId);

    /**
     * The RequestBody is sent as given, so the caller sets its media type and content.
     */
    @POST("ads/register")
    Call<JsonObject> registerAds(@HeaderMap Map<String, String> headerMap,@Body RequestBody body);

    /**
     * The int is placed into the path, e.g. 5 requests v2/cates/5.
     */
    @GET("v2/cates/{Id}")
    Call<JsonObject> getChannelByCategory(@HeaderMap Map<String, String> headerMap,@Path("Id") int Id);
}
