/*
 * Declares the election service's HTTP endpoints; the clients from ActivityApiClient.getApi and
 * ContextApiClient.getApi create implementations of it. Every method returns a Call of the raw
 * ResponseBody, so each caller parses the JSON itself and must close the body. Most methods send
 * the static version and device_type headers and take the Authorization value as a parameter
 * rather than having the client add it; the interceptors only replace that header when retrying
 * after a 401. JsonObject bodies go through the Gson converter registered on those clients, while
 * form methods send url-encoded fields.
 */
package app.network;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;

import java.util.Map;

import okhttp3.ResponseBody;

public interface ApiService {

    /**
     * Authorization and device_token are passed as @Header values, and the credentials as @Field fields.
     */
    @Headers({"version:2", "device_type:1"})
    @FormUrlEncoded
    @POST("login")
    Call<ResponseBody> login(
            @Header("Authorization") String authorization,
            @Header("device_token") String deviceToken,
            @Field("grant_type") String grantType,
            @Field("username") String userName,
            @Field("password") String password,
            @Field("scope") String scope);



    @Headers({"version:2", "device_type:1"})
    @FormUrlEncoded
    @POST("signup")
    Call<ResponseBody> signUp(
            @Field("first_name") String firstName,
            @Field("last_name") String lastName,
            @Field("anonymous") String anonymous,
            @Field("email") String email,
            @Field("mobile_number") String mobileNumber,
            @Field("password") String password
    );

    /**
     * Posts to the same login path as login, with grant_type refresh_token. Both refresh
     * interceptors send it through their refresh client, not through the client whose interceptor
     * retries 401s.
     */
    @Headers({"version:2", "device_type:1"})
    @FormUrlEncoded
    @POST("login")
    Call<ResponseBody> refreshToken(
            @Header("Authorization") String authorization,
            @Field("grant_type") String grantType,
            @Field("refresh_token") String refreshToken
    );

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path
     * segment the base URL has, while relative paths such as "states" keep it; updateProfile and
     * getLatestNews use the same form.
     */
    @Headers({"version:2", "device_type:1"})
    @GET("/user/profile")
    Call<ResponseBody> getProfile(
            @Header("Authorization") String authorization
    );

    @Headers({"version:2", "device_type:1"})
    @GET("slider/results")
    Call<ResponseBody> getSliderResults(
            @Header("Authorization") String authorization
    );

    /**
     * Path values are bound by name and percent-encoded: stateId "12" and partyId "3" give GET
     * state/12/party/3/result. A null value throws IllegalArgumentException when the call is
     * created.
     */
    @Headers({"version:2", "device_type:1"})
    @GET("state/{stateId}/party/{partyId}/result")
    Call<ResponseBody> getStatePartyResult(
            @Header("Authorization") String authorization,
            @Path("stateId") String stateId,
            @Path("partyId") String partyId
    );

    @Headers({"version:2", "device_type:1"})
    @GET("party/{partyId}/result")
    Call<ResponseBody> getPartyResult(
            @Header("Authorization") String authorization,
            @Path("partyId") String partyId
    );


    @Headers({"version:2", "device_type:1"})
    @GET("/latest/news")
    Call<ResponseBody> getLatestNews(
            @Header("Authorization") String authorization
    );

    @Headers({"version:2", "device_type:1"})
    @GET("states")
    Call<ResponseBody> getStates(
            @Header("Authorization") String authorization
    );
    /**
     * Each of these lists is requested with the id of the previous one: lgas by state_id, wards by
     * lga_id, polls by ward_id. A null id leaves the query parameter out rather than sending it
     * empty.
     */
    @Headers({"version:2", "device_type:1"})
    @GET("lgas")
    Call<ResponseBody> getLgas(
            @Header("Authorization") String authorization,
            @Query("state_id") String stateId
    );

    @Headers({"version:2", "device_type:1"})
    @GET("wards")
    Call<ResponseBody> getWards(
            @Header("Authorization") String authorization,
            @Query("lga_id") String lgaId
    );

    @Headers({"version:2", "device_type:1"})
    @GET("polls")
    Call<ResponseBody> getPolls(
            @Header("Authorization") String authorization,
            @Query("ward_id") String wardId
    );


    @Headers({"version:2", "device_type:1"})
    @GET("categories")
    Call<ResponseBody> getCategories(
            @Header("Authorization") String authorization
    );


    /**
     * The path order is user, result, poll, while changeGovernorResult puts resultId before
     * userId. Values bind by annotation name, so swapping two String arguments still compiles but
     * requests a different URL.
     */
    @Headers({"version:2", "device_type:1"})
    @PUT("governor-result/user/{userId}/{resultId}/{pollId}/requests")
    Call<ResponseBody> submitGovernorResultRequest(
            @Header("Authorization") String authorization,
            @Path("userId") String userId,
            @Path("resultId") String resultId,
            @Path("pollId") String pollId,
            @Body JsonObject body
    );


    @Headers({"version:2", "device_type:1"})
    @PUT("presidential-result/user/{userId}/{resultId}/{pollId}/requests")
    Call<ResponseBody> submitPresidentialResultRequest(
            @Header("Authorization") String authorization,
            @Path("userId") String userId,
            @Path("resultId") String resultId,
            @Path("pollId") String pollId,
            @Body JsonObject body
    );

    @Headers({"version:2", "device_type:1"})
    @PUT("result-change/{resultId}/user/{userId}/governor")
    Call<ResponseBody> changeGovernorResult(
            @Header("Authorization") String authorization,
            @Path("resultId") String resultId,
            @Path("userId") String userId,
            @Body JsonObject body
    );

    @Headers({"version:2", "device_type:1"})
    @PUT("result-change/{resultId}/user/{userId}/presidential")
    Call<ResponseBody> changePresidentialResult(
            @Header("Authorization") String authorization,
            @Path("resultId") String resultId,
            @Path("userId") String userId,
            @Body JsonObject body
    );

    /**
     * Each map entry becomes one query parameter, so a single entry x → y gives
     * result/governor?x=y. A null map, key or value throws IllegalArgumentException.
     */
    @Headers({"version:2", "device_type:1"})
    @GET("result/governor")
    Call<ResponseBody> getGovernorResult(
            @Header("Authorization") String authorization,
            @QueryMap Map<String, String> options
    );

    @Headers({"version:2", "device_type:1"})
    @GET("result/presidential")
    Call<ResponseBody> getPresidentialResult(
            @Header("Authorization") String authorization,
            @QueryMap Map<String, String> options
    );

    @Headers({"version:2", "device_type:1"})
    @GET("my-result/governor")
    Call<ResponseBody> getMyGovernorResult(
            @Header("Authorization") String authorization
    );


    @Headers({"version:2", "device_type:1"})
    @GET("my-result/presidential")
    Call<ResponseBody> getMyPresidentialResult(
            @Header("Authorization") String authorization
    );

    @Headers({"version:2", "device_type:1"})
    @GET("user/governor/result/detail")
    Call<ResponseBody> getGovernorResultDetail(
            @Header("Authorization") String authorization,
            @QueryMap Map<String, String> options
    );

    @Headers({"version:2", "device_type:1"})
    @GET("user/presidential/result/detail")
    Call<ResponseBody> getPresidentialResultDetail(
            @Header("Authorization") String authorization,
            @QueryMap Map<String, String> options
    );


    @Headers({"version:2", "device_type:1"})
    @PUT("/user/profile")
    Call<ResponseBody> updateProfile(
            @Header("Authorization") String authorization,
            @Body JsonObject requestParams
    );

    @Headers({"version:2", "device_type:1"})
    @PUT("appuser/hide/{userId}")
    Call<ResponseBody> hideAppUser(
            @Header("Authorization") String authorization,
            @Path("userId") String userId
    );


    @Headers({"version:2", "device_type:1"})
    @GET("canvasing/voters")
    Call<ResponseBody> getCanvassingVoters(
            @Header("Authorization") String authorization
    );


    /**
     * Same path as getCanvassingVoters; only the HTTP method decides whether the list is read or a
     * JsonObject is posted.
     */
    @Headers({"version:2", "device_type:1"})
    @POST("canvasing/voters")
    Call<ResponseBody> postCanvassingVoters(
            @Header("Authorization") String authorization,
            @Body JsonObject requestParams
    );


    @Headers({"version:2", "device_type:1"})
    @GET("surveys")
    Call<ResponseBody> getSurveys(
            @Header("Authorization") String authorization
    );

    @Headers({"version:2", "device_type:1"})
    @GET("surveys/{surveyId}")
    Call<ResponseBody> getSurvey(
            @Header("Authorization") String authorization,
            @Path("surveyId") String surveyId
    );

    @Headers({"version:2", "device_type:1"})
    @POST("submit/surveys")
    Call<ResponseBody> submitSurvey(
            @Header("Authorization") String authorization,
            @Body JsonObject requestParams
    );


    @Headers({"version:2", "device_type:1"})
    @GET("news")
    Call<ResponseBody> getNewsFeed(
            @Header("Authorization") String authorization,
            @QueryMap Map<String, String> options
    );

    @Headers({"version:2", "device_type:1"})
    @POST("incidents")
    Call<ResponseBody> createIncident(
            @Header("Authorization") String authorization,
            @Body JsonObject requestParams
    );

    /**
     * Both maps are added as query parameters, filter entries first, so a pagination map of page 2
     * and limit 20 appends page=2&limit=20 after the filters. Integer values are converted to
     * their string form.
     */
    @Headers({"version:2", "device_type:1"})
    @GET("incidents")
    Call<ResponseBody> getIncidents(
            @Header("Authorization") String authorization,
            @QueryMap Map<String, String> filter,
            @QueryMap Map<String, Integer> pagination
    );


    @Headers({"version:2", "device_type:1"})
    @GET("user/incidents")
    Call<ResponseBody> getUserIncidents(
            @Header("Authorization") String authorization
    );

    @Headers({"version:2", "device_type:1"})
    @GET("incidents/{incidentId}")
    Call<ResponseBody> getIncident(
            @Header("Authorization") String authorization,
            @Path("incidentId") String incidentId
    );


    @Headers({"version:2", "device_type:1"})
    @GET("contact-centers")
    Call<ResponseBody> getContactCenters(
            @Header("Authorization") String authorization
    );


    @Headers({"version:2", "device_type:1"})
    @GET("resource-centers")
    Call<ResponseBody> getResourceCenters(
            @Header("Authorization") String authorization
    );

    @Headers({"version:2", "device_type:1"})
    @GET("sponsors")
    Call<ResponseBody> getSponsors(
            @Header("Authorization") String authorization
    );

    @Headers({"version:2", "device_type:1"})
    @GET("comment/{incidentId}")
    Call<ResponseBody> getComments(
            @Header("Authorization") String authorization,
            @Path("incidentId") String incidentId,
            @Query("page") Integer page,
            @Query("limit") Integer limit
    );


    /**
     * Uses @Field fields like login and signUp, while the other write endpoints take a single JsonObject
     * body.
     */
    @Headers({"version:2", "device_type:1"})
    @FormUrlEncoded
    @POST("comment")
    Call<ResponseBody> postIncidentComment(
            @Header("Authorization") String authorization,
            @Field("incident") String incident,
            @Field("text") String text
    );

    @GET("{FileUrl}")
    @Streaming
    Call<ResponseBody> downloadFile(
            @Path(value = "FileUrl", encoded = true) String fileUrl
    );

    /**
     * Also sent without Authorization; the address becomes a percent-encoded path segment, and a
     * null email throws IllegalArgumentException.
     */
    @Headers({"version:2", "device_type:1"})
    @GET("forget-password/{email}")
    Call<ResponseBody> forgotPassword(
            @Path("email") String email
    );


    /**
     * POSTs to the same result/presidential path that getPresidentialResult reads with GET.
     */
    @Headers({"version:2", "device_type:1"})
    @POST("result/presidential")
    Call<ResponseBody> submitPresidentialResult(
            @Header("Authorization") String authorization,
            @Body JsonObject requestParams
    );

    @Headers({"version:2", "device_type:1"})
    @POST("result/governor")
    Call<ResponseBody> submitGovernorResult(
            @Header("Authorization") String authorization,
            @Body JsonObject requestParams
    );


    /**
     * The super-agent variants differ from submitGovernorResult and submitPresidentialResult only
     * in their path.
     */
    @Headers({"version:2", "device_type:1"})
    @POST("result/super-agent/governor")
    Call<ResponseBody> submitSuperAgentGovernorResult(
            @Header("Authorization") String authorization,
            @Body JsonObject requestParams
    );

    @Headers({"version:2", "device_type:1"})
    @POST("result/super-agent/presidential")
    Call<ResponseBody> submitSuperAgentPresidentialResult(
            @Header("Authorization") String authorization,
            @Body JsonObject requestParams
    );



    @Headers({"version:2", "device_type:1"})
    @GET("incident-types")
    Call<ResponseBody> getIncidentTypes(
            @Header("Authorization") String authorization
    );


    /**
     * Takes no parameters and sends only the two static headers.
     */
    @Headers({"version:2", "device_type:1"})
    @GET("splash")
    Call<ResponseBody> getSplash();

    @Headers({"version:2", "device_type:1"})
    @GET("terms-condition")
    Call<ResponseBody> getTermsAndConditions(
            @Header("Authorization") String authorization
    );

    /**
     * Uses the same two-map query layout as getIncidents, filter entries before pagination.
     */
    @Headers({"version:2", "device_type:1"})
    @GET("parties")
    Call<ResponseBody> getParties(
            @Header("Authorization") String authorization,
            @QueryMap Map<String, String> filter,
            @QueryMap Map<String, Integer> pagination
    );


    @Headers({"version:2", "device_type:1"})
    @POST("contact-us")
    Call<ResponseBody> postContactUs(
            @Header("Authorization") String authorization,
            @Body JsonObject params
    );
}
