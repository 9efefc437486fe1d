/*
 * Retrofit endpoints for sharing. postShare and getShare use paths relative to the client's base
 * URL, while putFile and downloadFile take a full URL instead.
 */
package app.pointo.net;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ShareService {
    @POST("share")
    Call<ShareRequestResponse> postShare(@Body ShareRequest shareRequest);

    @GET("share/{id}")
    Call<ShareLink> getShare(@Path("id") String shareId);

    @PUT
    @Streaming
    Call<Void> putFile(@Url String url, @Body RequestBody body);

    @GET
    @Streaming
    Call<ResponseBody> downloadFile(@Url String url);

}
