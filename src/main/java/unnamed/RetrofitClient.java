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

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitClient {

    private static RetrofitClient instance;

    private Retrofit retrofit;
    private String packageName;
    private String packageHash;
    private String deviceId;

    private RetrofitClient(Context context) {
        this.retrofit = buildRetrofit();

        try {
            if (TextUtils.isEmpty(DeviceIdHolder.androidId)) {
                DeviceIdHolder.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            deviceId = DeviceIdHolder.androidId;
            packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).packageName;

            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            String hash = "";
            if (info.signatures != null && info.signatures.length > 0) {
                Signature signature = info.signatures[0];
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                hash = new String(Base64.encode(md.digest(), 0)).trim();
            }
            packageHash = hash;
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public Retrofit buildRetrofit() {
        HttpClient.Builder okhttpClientBuilder = new HttpClient.Builder();
        LoggingInterceptor loggingInterceptor = new LoggingInterceptor();
        int level = LoggingInterceptor.Level.BODY;
        if (level == 0) {
            throw new NullPointerException("level == null. Use Level.NONE instead.");
        }
        loggingInterceptor.level = level;
        okhttpClientBuilder.connectTimeout = ((HttpClient.Builder) null).checkTimeout("timeout", TimeUnit.SECONDS);
        okhttpClientBuilder.readTimeout = ((HttpClient.Builder) null).checkTimeout("timeout", TimeUnit.SECONDS);
        okhttpClientBuilder.writeTimeout = ((HttpClient.Builder) null).checkTimeout("timeout", TimeUnit.SECONDS);
        okhttpClientBuilder.addInterceptor(new RequestInterceptor() {
            @Override
            public HttpResponse intercept(RequestInterceptor.Chain chain) throws IOException {
                HttpRequest.Builder requestBuilder = chain.request().newBuilder()
                        .header("Content-Type", "application/json")
                        .header("Package-Id", packageName)
                        .header("Package-Hash", packageHash)
                        .header("Device-Id", deviceId);
                long now = System.currentTimeMillis();
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(now);
                String dateString = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(cal.getTime());
                requestBuilder = requestBuilder.header("Client-Time", dateString);
                return chain.proceed(requestBuilder.build());
            }
        });
        okhttpClientBuilder.addInterceptor(loggingInterceptor);

        retrofit = new Retrofit.Builder()
                .baseUrl("http://203.0.113.10/myplant/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(new HttpClient(okhttpClientBuilder))
                .build();

        return retrofit;
    }


    public static RetrofitClient getInstance(Context context) {
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                instance = new RetrofitClient(context);
            }
        }
        return instance;
    }

}
