package app.pointo.net;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Every client built here adds the x-api-key header to each request through an interceptor.
 */
public class ApiClient {
    public static OkHttpClient createClient(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .c(1, TimeUnit.MINUTES)
                .d(1, TimeUnit.MINUTES)
                .b(15, TimeUnit.SECONDS);

        builder.a(chain -> addApiKey(chain));
        return builder.a();
    }

    // Adds the API key header to every request
    private static Response addApiKey(Interceptor.Chain chain) throws IOException {
        Request original = chain.a();
        // The rebuilt request keeps the original's other parts and adds the key header before it
        // is sent.
        Request request = original.e()
                .a("x-api-key", "YOUR_API_KEY")
                .a(original.b(), original.d())
                .a();
        return chain.a(request);
    }

}
