package app.pointo.net;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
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
                .readTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .connectTimeout(15, TimeUnit.SECONDS);

        builder.addInterceptor(chain -> addApiKey(chain));
        return builder.build();
    }

    // Adds the API key header to every request
    private static Response addApiKey(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();
        // The rebuilt request keeps the original's other parts and adds the key header before it
        // is sent.
        Request request = original.newBuilder()
                .url(hostUrl(original.url().toString()))
                .header("x-api-key", "YOUR_API_KEY")
                .method(original.method(), original.body())
                .build();
        return chain.proceed(request);
    }

    /**
     * The address a request for url goes to. The setting for all of the app's hosts is the system
     * property "pointo.host." + the url's host (e.g. pointo.host.api.example=http://127.0.0.1:8080):
     * it replaces the scheme, host and port. Without it the url stays as it is.
     */
    public static String hostUrl(String url) {
        HttpUrl parsed = HttpUrl.get(url);
        String replacement = System.getProperty("pointo.host." + parsed.host());
        if (replacement == null) return url;
        HttpUrl origin = HttpUrl.get(replacement);
        return parsed.newBuilder().scheme(origin.scheme()).host(origin.host()).port(origin.port()).build().toString();
    }

}
