/*
 * Declares the backend's HTTP endpoints as a Retrofit interface whose implementations come from
 * ApiClient.createService, so every call carries the headers added by that client's interceptor.
 * Each relative path is resolved against the configured base URL, and Gson turns each response
 * body into the declared model or map type. Each method returns an unexecuted Call, which the
 * caller must enqueue or execute to send the request.
 */
package org.dornelix.yangonbusreport.Api;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.dornelix.yangonbusreport.model.BusIdListResponse;
import org.dornelix.yangonbusreport.model.BusListResponse;
import org.dornelix.yangonbusreport.model.BusNumberListResponse;
import org.dornelix.yangonbusreport.model.BusRouteResponse;
import org.dornelix.yangonbusreport.model.MostReportedBusesResponse;
import org.dornelix.yangonbusreport.model.NewsListResponse;
import org.dornelix.yangonbusreport.model.ReportListResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MainService {

    @GET("buses")
    Call<BusListResponse> getAllBuses();

    /**
     * Paged listing: the argument is sent as the query parameter page, so getAllReportsReply(2)
     * requests report_reply_all?page=2, and getAllReports and getNews work the same way.
     */
    @GET("report_reply_all")
    Call<ReportListResponse> getAllReportsReply(@Query("page") int page);

    /**
     * The id fills the {id} segment, so getRoute(5) requests buses/5.
     */
    @GET("buses/{id}")
    Call<BusRouteResponse> getRoute(@Path("id") int id);

    @GET("report")
    Call<ReportListResponse> getAllReports(@Query("page") int page);

    @GET("buses_rating")
    Call<BusListResponse> getBusesRating();

    /**
     * With Object as the body type, Gson yields generic maps, lists and numbers rather than a
     * model class, so the caller must inspect the structure itself.
     */
    @GET("buses/price/{bus_id}")
    Call<Object> getBusPrice(@Path("bus_id") int bus_id);

    /**
     * The bus number is a string path segment, which Retrofit URL-encodes by default before
     * inserting it.
     */
    @GET("buses/report_check/{bus_no}")
    Call<BusIdListResponse> validate(@Path("bus_no") String bus_no);

    @GET("buses/report_reply")
    Call<ReportListResponse> getProfile();

    @FormUrlEncoded
    @POST("buses/rating")
    Call<HashMap<String, String>> postRating(
            @Field("bus_id") int bus_id,
            @Field("rating") float rating,
            @Field("bus_num") String bus_number
    );

    @FormUrlEncoded
    @POST("account/store")
    Call<HashMap<String, String>> register(
            @Field("id") String id,
            @Field("user_name") String name,
            @Field("profile_pic") String profilePic,
            @Field("email") String email,
            @Field("token") String token
    );

    @FormUrlEncoded
    @POST("check_version")
    Call<HashMap<String, Integer>> versionCheck(
            @Field("version") String version
    );

    @GET("news")
    Call<NewsListResponse> getNews(@Query("page") int page);

    @GET("most_report")
    Call<MostReportedBusesResponse> getProblemReport();

    @GET("problem")
    Call<BusNumberListResponse> getCategory();

    @GET("most_report/{id}")
    Call<ReportListResponse> getBusMostReported(@Path("id") String id);

    @Multipart
    @POST("buses/report")
    Call<HashMap<String, String>> post(
            @Part("bus_id") RequestBody bus_id,
            @Part("bus_detail_id") RequestBody bus_detail_id,
            @Part("social_id") RequestBody social_id,
            @Part("bus_num") RequestBody bus_number,
            @Part("problem") RequestBody problem,
            @Part("problem_id") RequestBody problem_id,
            @Part("description") RequestBody description,
            @Part("filename") RequestBody filename,
            @Part MultipartBody.Part image);

}
