/*
 * Wraps one Retrofit service for community video features: video and comment listing, following,
 * likes, comments and replies, reports, image and video uploads, and view counting. Most methods
 * enqueue an asynchronous call and feed the result to an HNCallback: a non-2xx HTTP status or a
 * null body becomes onFail, and otherwise a JSON envelope of "state" and "info" is read, with
 * state 100 treated as success. On success, info is passed on either as a string or, for list and
 * comment results, deserialized with Gson into a response type. Upload methods skip the envelope
 * and hand back the raw body JSON as text. uploadImageSync runs blocking calls on a pooled thread
 * and posts its outcome through a Handler.
 */
package cn.calsaza.nativeui.server.client;

import android.os.Handler;
import android.support.annotation.NonNull;

import cn.calsaza.function.util.Logger;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.concurrency.ThreadPoolManager;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.error.NoThrowError;
import cn.calsaza.nativeui.server.BaseServerClient;
import cn.calsaza.nativeui.server.resp.CommunityVideoCommentResp;
import cn.calsaza.nativeui.server.resp.PageCommunityVideoCommentResp;
import cn.calsaza.nativeui.server.resp.PageCommunityVideoInfoResp;
import cn.calsaza.nativeui.server.service.CommunityService;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommunityClientFactory extends BaseServerClient {

    /**
     * Instance field, not static; used only as the prefix of updateViewCount log lines.
     */
    public final String TAG = CommunityClientFactory.class.getSimpleName();

    /**
     * Built once in the constructor and shared by every request method, so each call goes through
     * the same Retrofit proxy.
     */
    private CommunityService mService;

    public CommunityClientFactory() {
        // createRetrofit comes from BaseServerClient; the returned Retrofit instance turns the
        // CommunityService interface into a callable proxy.
        mService = createRetrofit().create(CommunityService.class);
    }

    /**
     * Requests one page of videos for a channel tag; on state 100 the info object is deserialized
     * into PageCommunityVideoInfoResp.
     */
    public void getCommunityVideoInfoList(String channelTag, int page, final HNCallback<PageCommunityVideoInfoResp, HNError> callback) {
        Call<JsonObject> call = mService.getCommunityVideoInfoList(channelTag, page);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // isSuccessful is true only for HTTP 200–299; any other status reaches onFail with
                // that status code and the reason phrase, e.g. a 404 gives NoThrowError(404,
                // message).
                if (!response.isSuccessful()) {
                    callback.onFail(new NoThrowError(response.code(), response.message()));
                    return;
                }

                JsonObject body = response.body();
                if (body == null) {
                    // -1 is the code this class uses for failures it detects itself rather than
                    // ones reported by HTTP or by the server.
                    callback.onFail(new NoThrowError(-1, "body is null"));
                    return;
                }

                // Requires a numeric "state" field in the envelope; the branch below depends on it
                // alone.
                int state = body.get("state").getAsInt();
                // 100 is the only state taken as success; e.g. {"state":100,"info":{...}}
                // succeeds, {"state":201,"info":"some text"} fails with code 201.
                if (state == 100) {
                    JsonElement info = body.get("info");
                    // A JSON null info under a success state is still reported as a failure, so
                    // onSuccess never receives a null page.
                    if (info.isJsonNull()) {
                        callback.onFail(new NoThrowError(-1, "info is null"));
                        return;
                    }
                    // info is turned back into JSON text and parsed again; sendVideoComment parses
                    // the element tree directly instead.
                    PageCommunityVideoInfoResp resp = new Gson().fromJson(info.toString(), PageCommunityVideoInfoResp.class);
                    callback.onSuccess(resp);
                } else {
                    // On a non-100 state, info must be a string; it becomes the error message next
                    // to the server's state code.
                    String info = body.get("info").getAsString();
                    callback.onFail(new NoThrowError(state, info));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Reached when no HTTP response exists (network error, cancellation or body
                // conversion failure); the Throwable is wrapped as is.
                callback.onFail(new NoThrowError(t));
            }
        });
    }

    /**
     * Sends only the user id; the server's info text is handed to onSuccess unchanged.
     */
    public void followOrNot(String userId, final HNCallback<String, HNError> callback) {
        Call<JsonObject> call = mService.followOrNot(userId);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!response.isSuccessful()) {
                    callback.onFail(new NoThrowError(response.code(), response.message()));
                    return;
                }

                JsonObject body = response.body();
                if (body == null) {
                    callback.onFail(new NoThrowError(-1, "body is null"));
                    return;
                }

                int state = body.get("state").getAsInt();
                // info is read as a string before branching, so unlike the paging methods this one
                // needs info to be a JSON primitive on both success and failure.
                String info = body.get("info").getAsString();

                if (state == 100) {
                    callback.onSuccess(info);
                } else {
                    callback.onFail(new NoThrowError(state, info));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onFail(new NoThrowError(t));
            }
        });
    }

    /**
     * Forwards videoId, userId and type to the service unchanged; the result is handled exactly
     * like followOrNot.
     */
    public void upOrNotVideo(String videoId, String userId, String type, final HNCallback<String, HNError> callback) {
        Call<JsonObject> call = mService.upOrNotVideo(videoId, userId, type);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call,
                                   Response<JsonObject> response) {
                if (!response.isSuccessful()) {
                    callback.onFail(new NoThrowError(response.code(), response.message()));
                    return;
                }

                JsonObject body = response.body();
                if (body == null) {
                    callback.onFail(new NoThrowError(-1, "body is null"));
                    return;
                }

                int state = body.get("state").getAsInt();
                String info = body.get("info").getAsString();

                if (state == 100) {
                    callback.onSuccess(info);
                } else {
                    callback.onFail(new NoThrowError(state, info));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onFail(new NoThrowError(t));
            }
        });

    }

    public void upOrNotComment(String commentId, boolean isUp, final HNCallback<String, HNError> callback) {
        // Turns the flag into the value the service expects: isUp=true sends "add", isUp=false
        // sends "del".
        String likeType = isUp ? "add" : "del";
        Call<JsonObject> call = mService.upOrNotComment(commentId, likeType);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!response.isSuccessful()) {
                    callback.onFail(new NoThrowError(response.code(), response.message()));
                    return;
                }

                JsonObject body = response.body();
                if (body == null) {
                    callback.onFail(new NoThrowError(-1, "body is null"));
                    return;
                }

                int state = body.get("state").getAsInt();
                String info = body.get("info").getAsString();

                if (state == 100) {
                    callback.onSuccess(info);
                } else {
                    callback.onFail(new NoThrowError(state, info));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onFail(new NoThrowError(t));
            }
        });
    }

    /**
     * Posts a comment on a video; on state 100 info is parsed into the CommunityVideoCommentResp
     * returned by the server.
     */
    public void sendVideoComment(String videoId, String content, final HNCallback<CommunityVideoCommentResp, HNError> callback) {
        Call<JsonObject> call = mService.sendVideoComment(videoId, content);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!response.isSuccessful()) {
                    callback.onFail(new NoThrowError(response.code(), response.message()));
                    return;
                }

                JsonObject body = response.body();
                if (body == null) {
                    callback.onFail(new NoThrowError(-1, "body is null"));
                    return;
                }

                int state = body.get("state").getAsInt();
                if (state == 100) {
                    JsonElement info = body.get("info");
                    if (info.isJsonNull()) {
                        callback.onFail(new NoThrowError(-1, "info is null"));
                        return;
                    }
                    // Gson reads the JsonElement tree directly, with no round trip through a
                    // string.
                    CommunityVideoCommentResp resp = new Gson().fromJson(info, CommunityVideoCommentResp.class);
                    callback.onSuccess(resp);
                } else {
                    String info = body.get("info").getAsString();
                    callback.onFail(new NoThrowError(state, info));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onFail(new NoThrowError(t));
            }
        });
    }

    /**
     * Same flow as sendVideoComment, but the comment is attached to an existing comment id as a
     * reply.
     */
    public void sendCommentReply(String commentId, String content, final HNCallback<CommunityVideoCommentResp, HNError> callback) {
        Call<JsonObject> call = mService.sendCommentReply(commentId, content);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!response.isSuccessful()) {
                    callback.onFail(new NoThrowError(response.code(), response.message()));
                    return;
                }

                JsonObject body = response.body();
                if (body == null) {
                    callback.onFail(new NoThrowError(-1, "body is null"));
                    return;
                }

                int state = body.get("state").getAsInt();
                if (state == 100) {
                    JsonElement info = body.get("info");
                    if (info.isJsonNull()) {
                        callback.onFail(new NoThrowError(-1, "info is null"));
                        return;
                    }
                    CommunityVideoCommentResp resp = new Gson().fromJson(info, CommunityVideoCommentResp.class);
                    callback.onSuccess(resp);
                } else {
                    String info = body.get("info").getAsString();
                    callback.onFail(new NoThrowError(state, info));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onFail(new NoThrowError(t));
            }
        });
    }

    /**
     * Requests one page of top-level comments for a video; the page number is passed through
     * unchanged.
     */
    public void getAllCommentList(String videoId, int page, final HNCallback<PageCommunityVideoCommentResp, HNError> callback) {
        Call<JsonObject> call = mService.getAllCommentList(videoId, page);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!response.isSuccessful()) {
                    callback.onFail(new NoThrowError(response.code(), response.message()));
                    return;
                }

                JsonObject body = response.body();
                if (body == null) {
                    callback.onFail(new NoThrowError(-1, "body is null"));
                    return;
                }

                int state = body.get("state").getAsInt();
                if (state == 100) {
                    JsonElement info = body.get("info");
                    if (info.isJsonNull()) {
                        callback.onFail(new NoThrowError(-1, "info is null"));
                        return;
                    }
                    PageCommunityVideoCommentResp resp = new Gson().fromJson(info.toString(), PageCommunityVideoCommentResp.class);
                    callback.onSuccess(resp);
                } else {
                    String info = body.get("info").getAsString();
                    callback.onFail(new NoThrowError(state, info));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onFail(new NoThrowError(t));
            }
        });
    }

    /**
     * Pages replies under one comment and reuses PageCommunityVideoCommentResp, so replies and
     * comments share one page shape.
     */
    public void getAllReplyList(String commentId, int page, final HNCallback<PageCommunityVideoCommentResp, HNError> callback) {
        Call<JsonObject> call = mService.getAllReplyList(commentId, page);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!response.isSuccessful()) {
                    callback.onFail(new NoThrowError(response.code(), response.message()));
                    return;
                }

                JsonObject body = response.body();
                if (body == null) {
                    callback.onFail(new NoThrowError(-1, "body is null"));
                    return;
                }

                int state = body.get("state").getAsInt();
                if (state == 100) {
                    JsonElement info = body.get("info");
                    if (info.isJsonNull()) {
                        callback.onFail(new NoThrowError(-1, "info is null"));
                        return;
                    }
                    PageCommunityVideoCommentResp resp = new Gson().fromJson(info.toString(), PageCommunityVideoCommentResp.class);
                    callback.onSuccess(resp);
                } else {
                    String info = body.get("info").getAsString();
                    callback.onFail(new NoThrowError(state, info));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onFail(new NoThrowError(t));
            }
        });
    }

    /**
     * Forwards four report fields to the service; success yields the server's info text.
     */
    public void report(String aid, String type, String contact, String reason, final HNCallback<String, HNError> callback) {
        Call<JsonObject> call = mService.report(aid, type, contact, reason);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!response.isSuccessful()) {
                    callback.onFail(new NoThrowError(response.code(), response.message()));
                    return;
                }

                JsonObject body = response.body();
                if (body == null) {
                    callback.onFail(new NoThrowError(-1, "body is null"));
                    return;
                }

                int state = body.get("state").getAsInt();
                String info = body.get("info").getAsString();

                if (state == 100) {
                    callback.onSuccess(info);
                } else {
                    callback.onFail(new NoThrowError(state, info));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onFail(new NoThrowError(t));
            }
        });
    }

    /**
     * Sends the bytes as one body typed multipart/form-data; the envelope is not checked, so
     * onSuccess receives the whole response JSON as text and the caller must read its fields.
     */
    public void uploadImageAsync(@NonNull byte[] image, @NonNull final HNCallback<String, HNError> callback) {
        RequestBody imgRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), image);
        Call<JsonObject> call = mService.uploadImage(imgRequestBody);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!response.isSuccessful()) {
                    callback.onFail(new NoThrowError(response.code(), response.message()));
                    return;
                }

                JsonObject body = response.body();
                if (body == null) {
                    callback.onFail(new NoThrowError(-1, "body is null"));
                    return;
                }

                callback.onSuccess(body.toString());
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onFail(new NoThrowError(t));
            }
        });
    }

    // Uploads the images one by one on a worker thread; success is posted once every image has been uploaded,
    // the first failed, empty or throwing upload posts onFail and ends the loop.
    public void uploadImageSync(@NonNull final List<byte[]> images, @NonNull final HNCallback<List<String>, HNError> callback) {
        // A Handler built with no arguments binds to the calling thread's Looper, so this method
        // must be called on a thread that has one, and every outcome is posted back to that
        // thread.
        final Handler handler = new Handler();
        Runnable runnable = () -> {
            // Holds each response body's full JSON text, in the same order as the images list.
            List<String> imgUrls = new ArrayList<>();
            // An empty images list skips the loop and posts onSuccess with an empty list.
            for (int i = 0; i < images.size(); i++) {
                byte[] img = images.get(i);
                RequestBody imgRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), img);
                try {
                    // execute blocks the worker thread, so images are sent strictly one after
                    // another; image 2 is not sent until image 1's response has arrived.
                    Response<JsonObject> response = mService.uploadImage(imgRequestBody).execute();
                    if (!response.isSuccessful()) {
                        // Each early return stops the loop; images already uploaded stay on the
                        // server, but their results in imgUrls are dropped.
                        handler.post(() -> callback.onFail(new NoThrowError(response.code(), response.message())));
                        return;
                    }

                    JsonObject body = response.body();
                    if (body == null) {
                        handler.post(() -> callback.onFail(new NoThrowError(-1, "body is null")));
                        return;
                    }

                    // Stores the body itself rather than a field from it; the envelope state is
                    // not checked here either.
                    imgUrls.add(body.toString());
                } catch (IOException e) {
                    // Only IOException from execute is caught here; it is wrapped and posted like
                    // the other failures.
                    handler.post(() -> callback.onFail(new NoThrowError(e)));
                    return;
                }
            }
            // Posted once, after the last image; with three images, onSuccess gets a list of three
            // body strings.
            handler.post(() -> {
                callback.onSuccess(imgUrls);
            });
        };

        // Submits to the shared pool and returns at once; the caller learns the result only
        // through the posted callback.
        ThreadPoolManager.getInstance().submit(runnable);
    }


    /**
     * Only the video bytes are sent; videoTime and coverBase64 never reach the server and are
     * instead merged into the returned JSON.
     */
    public void uploadVideo(int videoTime, String coverBase64, @NonNull byte[] video, @NonNull final HNCallback<String, HNError> callback) {
        RequestBody videoRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), video);
        Call<JsonObject> call = mService.uploadVideo(videoRequestBody);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!response.isSuccessful()) {
                    callback.onFail(new NoThrowError(response.code(), response.message()));
                    return;
                }

                JsonObject body = response.body();
                if (body == null) {
                    // A null body is replaced by an empty object, so success is still reported and
                    // carries just the two added fields.
                    body = new JsonObject();
                }

                // addProperty overwrites any server field with the same name; e.g. videoTime 15
                // adds "videoTime":15 to the body text.
                body.addProperty("videoTime", videoTime);
                body.addProperty("videoPoster", coverBase64);

                callback.onSuccess(body.toString());
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onFail(new NoThrowError(t));
            }
        });
    }

    /**
     * Fire-and-forget call with no callback: failures are only logged and a successful body is
     * ignored.
     */
    public void updateViewCount(@NonNull String videoId) {
        Call<JsonObject> call = mService.updateViewCount(videoId);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!response.isSuccessful()) {
                    // Logs only the reason phrase; the HTTP status code is not included.
                    Logger.i(TAG + ", updateViewCount failed, error=" + response.message());
                    return;
                }

                JsonObject body = response.body();
                if (body == null) {
                    Logger.i(TAG + ", updateViewCount failed, error=body is null");
                    return;
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Transport failures are logged with the Throwable's message, which may be null
                // and then appears as "null".
                Logger.i(TAG + ", updateViewCount failed, error=" + t.getMessage());
            }
        });
    }

}
