/*
 * Declares one Retrofit endpoint and turns its outcome into exactly one HNCallback call. The
 * service is built once in the constructor from BaseServerClient's Retrofit, so each instance
 * keeps the base URL it was built with. The request sends the video bytes as the body and the user
 * id as a query parameter, and the response is read as a raw JsonObject.
 */
package cn.calsaza.nativeui.server.client;

import android.support.annotation.NonNull;

import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.error.NoThrowError;
import cn.calsaza.nativeui.server.BaseServerClient;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The app's calls outside the community: the dating auth video upload.
 */
public class HNClientFactory extends BaseServerClient {

    private interface DatingService {

        /**
         * The relative path has no leading slash, so Retrofit appends it to the base URL's path
         * rather than replacing that path.
         */
        @POST("include/ajax.php?service=dating&action=uploadAuthVideo")
        Call<JsonObject> uploadAuthVideo(@Query("userId") int userId, @Body RequestBody video);
    }

    private DatingService mService;

    public HNClientFactory() {
        mService = createRetrofit().create(DatingService.class);
    }

    /**
     * Uploads the video that authenticates the user. Mapped like CommunityClientFactory's calls:
     * an HTTP error becomes NoThrowError(code, message), a null body code -1, a state other than
     * 100 NoThrowError(state, info).
     */
    public void uploadDatingAuthVideo(int userId, @NonNull byte[] video, @NonNull final HNCallback<Void, HNError> callback) {
        // The body is the whole byte array of the video, labelled with the multipart/form-data
        // media type.
        RequestBody videoRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), video);
        mService.uploadAuthVideo(userId, videoRequestBody).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // For a non-2xx status, the status code and reason phrase become the error, and
                // the body is never read.
                if (!response.isSuccessful()) {
                    callback.onFail(new NoThrowError(response.code(), response.message()));
                    return;
                }

                JsonObject body = response.body();
                if (body == null) {
                    callback.onFail(new NoThrowError(-1, "body is null"));
                    return;
                }

                // 100 is the server's success state. For example, a body with state 101 and an
                // info text ends in onFail with code 101 and that text.
                int state = body.get("state").getAsInt();
                if (state == 100) {
                    callback.onSuccess(null);
                } else {
                    JsonElement info = body.get("info");
                    // A missing info, or a JSON null one, gives a null msg.
                    callback.onFail(new NoThrowError(state, info == null || info.isJsonNull() ? null : info.getAsString()));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network and conversion failures arrive here. Like onResponse, this runs on the
                // main thread because of BaseServerClient's callbackExecutor.
                callback.onFail(new NoThrowError(t));
            }
        });
    }
}
