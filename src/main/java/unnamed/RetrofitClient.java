/*
 * Builds one shared Retrofit instance whose HTTP client adds identity headers to each request.
 * getInstance creates the single object lazily. The constructor builds Retrofit first, then fills
 * in the device id, package name and signing-certificate hash. The header interceptor reads those
 * fields each time a request runs, not when it is built, so requests carry whatever values the
 * constructor managed to set.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitClient {

    /**
     * Volatile so that the double-checked read in getInstance never sees a half-built object from
     * another thread.
     */
    private static volatile RetrofitClient instance;

    private Retrofit retrofit;
    private String packageName;
    private String packageHash;
    private String deviceId;

    private RetrofitClient(Context context) {
        this.retrofit = buildRetrofit();

        try {
            // Reads the secure setting only when the shared holder is empty, so later instances
            // reuse the cached value.
            if (TextUtils.isEmpty(DeviceIdHolder.androidId)) {
                DeviceIdHolder.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            deviceId = DeviceIdHolder.androidId;
            packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).packageName;

            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            String hash = "";
            // If there are no signatures, the hash stays an empty string.
            if (info.signatures != null && info.signatures.length > 0) {
                Signature signature = info.signatures[0];
                MessageDigest md;
                // Digests the first signature's bytes, and trim removes the trailing newline that
                // Base64 flag 0 appends.
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                hash = new String(Base64.encode(md.digest(), 0)).trim();
            }
            packageHash = hash;
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            // On failure the stack trace is printed and construction goes on, so any field not yet
            // assigned stays unset.
            e.printStackTrace();
        }
    }

    public Retrofit buildRetrofit() {
        OkHttpClient.Builder okhttpClientBuilder = new OkHttpClient.Builder();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BODY level logs the full headers and bodies of each request and response.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        okhttpClientBuilder.connectTimeout(60, TimeUnit.SECONDS);
        okhttpClientBuilder.readTimeout(60, TimeUnit.SECONDS);
        okhttpClientBuilder.writeTimeout(60, TimeUnit.SECONDS);
        // This interceptor is added before the logger, so the logged requests already carry the
        // added headers.
        okhttpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request.Builder requestBuilder = chain.request().newBuilder()
                        .header("Content-Type", "application/json")
                        .header("Package-Id", packageName)
                        .header("Package-Hash", packageHash)
                        .header("Device-Id", deviceId);
                long now = System.currentTimeMillis();
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(now);
                // Uses the device's default time zone and locale, and the time has no zone suffix.
                String dateString = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(cal.getTime());
                requestBuilder = requestBuilder.header("Client-Time", dateString);
                return chain.proceed(requestBuilder.build());
            }
        });
        okhttpClientBuilder.addInterceptor(loggingInterceptor);

        // The base URL comes from the api.base.url system property and falls back to a built-in
        // address. Calling this method again replaces the stored instance.
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", "http://203.0.113.10/myplant/api/"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okhttpClientBuilder.build())
                .build();

        return retrofit;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * Only the first call's context is used. Later calls return the existing instance and ignore
     * their argument.
     */
    public static RetrofitClient getInstance(Context context) {
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                if (instance == null) {
                    instance = new RetrofitClient(context);
                }
            }
        }
        return instance;
    }

}
