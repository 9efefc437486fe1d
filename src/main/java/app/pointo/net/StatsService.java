/*
 * Posts a StatsRequest to the "api" path; no response body is read.
 */
package app.pointo.net;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface StatsService {
    @POST("api")
    Call<Void> postStats(@Body StatsRequest statsRequest);

}
