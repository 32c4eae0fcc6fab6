/*
 * Builds a Retrofit client on top of an OkHttp client that logs full request and response bodies
 * through LogUtil and allows 90 seconds per read. The client gets one of two request interceptors.
 * When an email and access2Id are given, it gets a VXApiRequestInterceptor. Otherwise it gets an
 * inline interceptor that adds Accept-Language and the headers stored through addHeader and
 * removeHeader. The XML type gets a SimpleXml converter and any other type gets Gson. Instances
 * are meant to come from init, which fills headers, type, url and retrofit; the constructor only
 * sets the logging level.
 */
package com.e510.libcommunication.retrofit;

import com.e510.libcommunication.http.VXNTLMAuthenticator;
import com.e510.libcommunication.interceptor.VXApiRequestInterceptor;
import com.e510.libutils.utils.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class VXRetrofit {

    private static final String TAG = LogUtil.makeLogTag(VXRetrofit.class);

    private Retrofit retrofit;

    private VXRetrofitType type;

    private HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new OkHttpLogger());

    private VXApiRequestInterceptor interceptor;

    private VXNTLMAuthenticator authenticator;

    private HashMap<String, String> headers;

    private String url;

    public String getUrl() {
        return url;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    public VXRetrofitType getType() {
        return type;
    }

    /**
     * The map is not handed to VXApiRequestInterceptor, so stored headers reach requests only
     * through the inline interceptor. The map is read on every request, so a change affects only
     * later calls.
     */
    public void addHeader(String keyHeader, String valueHeader) {
        synchronized (headers) {
            headers.put(keyHeader, valueHeader);
        }
    }

    public void removeHeader(String keyHeader) {
        synchronized (headers) {
            headers.remove(keyHeader);
        }
    }

    public static VXRetrofit init(final VXRetrofitType type, final String url) {
        return init(type, url, null, null, null);
    }


    /**
     * The NTLM authenticator is built only for XML with all three credentials. The API interceptor
     * needs only email and access2Id, so it may receive a null authenticator, for example for JSON
     * or a null domain.
     */
    public static VXRetrofit init(final VXRetrofitType type, final String url, final String email, final String access2Id, final String domain) {
        final VXRetrofit service = new VXRetrofit();
        service.headers = new HashMap<>();
        service.type = type;
        service.url = url;

        if (type == VXRetrofitType.XML && email != null && access2Id != null && domain != null) {
            service.authenticator = new VXNTLMAuthenticator(email, access2Id, domain);
        }
        if(email != null && access2Id != null) {
            service.interceptor = new VXApiRequestInterceptor(url, email, access2Id, service.authenticator);
        }

        // The logging interceptor is added first, so it logs the request before the next
        // interceptor adds its headers.
        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(service.loggingInterceptor)
                .readTimeout(90, TimeUnit.SECONDS);

        if(service.interceptor != null) {
            builder.addInterceptor(service.interceptor);
        }
        else {
            builder.addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    okhttp3.Response response = null;
                    try {
                        final Request original = chain.request();
                        final Request.Builder requestBuilder = original.newBuilder()
                                .header("Accept-Language", Locale.getDefault().getLanguage())
                                .method(original.method(), original.body());

                        // The lock matches addHeader and removeHeader, so the map cannot change
                        // mid-iteration, which would make HashMap throw
                        // ConcurrentModificationException.
                        synchronized (service.headers) {
                            for (String key : service.headers.keySet()) {
                                String value = service.headers.get(key);
                                // Removing before adding makes a stored header replace any
                                // same-named header on the original request, Accept-Language
                                // included.
                                requestBuilder.removeHeader(key).addHeader(key, value);
                            }
                        }
                        final Request request = requestBuilder.build();

                        response = chain.proceed(request);
                    }
                    catch (Exception e) {
                        LogUtil.logE("ApiReqIntercep", e.getMessage());
                        if (e instanceof IOException) {
                            throw (IOException) e;
                        }
                        throw new IOException(e);
                    }
                    return response;
                }
            });
        }

        // Retrofit's baseUrl throws IllegalArgumentException unless the URL ends with "/".
        if (type == VXRetrofitType.XML) {
            service.retrofit = new Retrofit.Builder().client(builder.build()).baseUrl(url).addConverterFactory(SimpleXmlConverterFactory.create()).build();
        }
        else {
            service.retrofit = new Retrofit.Builder().client(builder.build()).baseUrl(url).addConverterFactory(GsonConverterFactory.create()).build();
        }

        return service;
    }

    public VXRetrofit() {
        // BODY level logs the headers and full bodies of every call.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    }

    /**
     * Forwards each OkHttp log line to LogUtil at verbose level under this class's tag.
     */
    class OkHttpLogger implements HttpLoggingInterceptor.Logger {
        @Override
        public void log(String message) {
            LogUtil.logV(TAG, message);
        }
    }
}
