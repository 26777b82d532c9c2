/*
 * Declares the Retrofit endpoints of the community feature, all aimed at one relative script whose
 * service and action are fixed in each path's query string. Reads add their arguments with @Query,
 * so Retrofit appends them after the fixed service and action pairs. Changes send their arguments
 * as a form body through @FormUrlEncoded and @Field. Each method only builds a Call, and nothing
 * is sent until the caller executes or enqueues it.
 */
package cn.calsaza.nativeui.server.service;

import com.google.gson.JsonObject;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The community (circle) calls of the server: reads are GETs, changes are form POSTs. Every
 * answer is {"state":100,"info":...} on success, or another state with the reason as info.
 */
public interface CommunityService {

    /**
     * The channel tag goes out under the query name id, next to the page number as given.
     */
    @GET("include/ajax.php?service=circle&action=videoList")
    Call<JsonObject> getCommunityVideoInfoList(@Query("id") String channelTag, @Query("page") int page);

    @FormUrlEncoded
    @POST("include/ajax.php?service=circle&action=followOrNot")
    Call<JsonObject> followOrNot(@Field("userId") String userId);

    /**
     * type is sent unchanged as a string; the client does no mapping of its own.
     */
    @FormUrlEncoded
    @POST("include/ajax.php?service=circle&action=upOrNotVideo")
    Call<JsonObject> upOrNotVideo(@Field("videoId") String videoId, @Field("userId") String userId, @Field("type") String type);

    @FormUrlEncoded
    @POST("include/ajax.php?service=circle&action=upOrNotComment")
    Call<JsonObject> upOrNotComment(@Field("commentId") String commentId, @Field("type") String likeType);

    @FormUrlEncoded
    @POST("include/ajax.php?service=circle&action=sendVideoComment")
    Call<JsonObject> sendVideoComment(@Field("videoId") String videoId, @Field("content") String content);

    @FormUrlEncoded
    @POST("include/ajax.php?service=circle&action=sendCommentReply")
    Call<JsonObject> sendCommentReply(@Field("commentId") String commentId, @Field("content") String content);

    @GET("include/ajax.php?service=circle&action=commentList")
    Call<JsonObject> getAllCommentList(@Query("videoId") String videoId, @Query("page") int page);

    @GET("include/ajax.php?service=circle&action=replyList")
    Call<JsonObject> getAllReplyList(@Query("commentId") String commentId, @Query("page") int page);

    @FormUrlEncoded
    @POST("include/ajax.php?service=circle&action=report")
    Call<JsonObject> report(@Field("aid") String aid, @Field("type") String type, @Field("contact") String contact, @Field("reason") String reason);

    /**
     * Upload calls use no form encoding: the given RequestBody is the whole request body, so its
     * content type and layout come from whoever builds it.
     */
    @POST("include/ajax.php?service=circle&action=uploadImage")
    Call<JsonObject> uploadImage(@Body RequestBody image);

    @POST("include/ajax.php?service=circle&action=uploadVideo")
    Call<JsonObject> uploadVideo(@Body RequestBody video);

    @FormUrlEncoded
    @POST("include/ajax.php?service=circle&action=updateViewCount")
    Call<JsonObject> updateViewCount(@Field("videoId") String videoId);
}
