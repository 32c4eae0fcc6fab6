/*
 * Keeps a process-wide singleton that tracks network connectivity and owns the Retrofit clients
 * used for HTTP requests. init must run first: it creates the instance, sets up the utility
 * library and the connection watcher, and registers a listener with the watcher.
 * changeConnectionState then records the state, posts an EventBus event and notifies the app's
 * listener. initRetrofit builds the main client that getRetrofitManager returns. The
 * executeRequest methods send one blocking GET or POST through a separate generic client and
 * return the body as a string or JSONObject, or null on any failure.
 */
package com.e510.libcommunication;

import android.app.Application;

import com.e510.libcommunication.network.CommunicationCode;
import com.e510.libcommunication.network.VXChangeConnectionStateListener;
import com.e510.libcommunication.network.VXConnectionStateListener;
import com.e510.libcommunication.network.VXConnectionStateWatcher;
import com.e510.libcommunication.network.VXService;
import com.e510.libcommunication.retrofit.VXRetrofit;
import com.e510.libcommunication.retrofit.VXRetrofitType;
import com.e510.libutils.E510Utils;
import com.e510.libutils.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class E510Communication {

    private static String TAG = "E510Communication";

    public static E510Communication INSTANCE;

    private VXRetrofit retrofit;

    private VXChangeConnectionStateListener connectionStateListener;

    private VXConnectionStateListener connectionListener;

    /**
     * Starts true, so hasConnection reports connected after init until the first state change says
     * otherwise.
     */
    private boolean weHaveConnection = true;

    /**
     * -1 means no connection, and any other value counts as connected.
     */
    public int CONNECTION_MODE = -1;

    private VXRetrofit genericRetrofit;

    /**
     * The instance is created only once, but each call replaces both listeners and registers a new
     * VXConnectionStateListener with the watcher.
     */
    public static void init(Application app, VXChangeConnectionStateListener connectionStateListener) {
        if (INSTANCE == null) {
            INSTANCE = new E510Communication();
        }
        E510Utils.init(app);
        VXConnectionStateWatcher.initRequestManager(app);
        INSTANCE.connectionListener = new VXConnectionStateListener();
        INSTANCE.connectionStateListener = connectionStateListener;
        VXConnectionStateWatcher.addConnectionListener(INSTANCE.connectionListener);
    }

    /**
     * Posts NETWORK_DISCONNECTED for -1 and NETWORK_CONNECTED for any other value. It then passes
     * the raw value to the listener given to init, if there is one.
     */
    public void changeConnectionState(int connectionState) {
        CONNECTION_MODE = connectionState;
        if (CONNECTION_MODE == -1) {
            weHaveConnection = false;
            EventBus.getDefault().post(CommunicationCode.NETWORK_DISCONNECTED);
        } else {
            weHaveConnection = true;
            EventBus.getDefault().post(CommunicationCode.NETWORK_CONNECTED);
        }

        if (connectionStateListener != null) {
            connectionStateListener.onChangeConnectionState(connectionState);
        }
    }

    /**
     * Returns false before init, because there is no instance to ask.
     */
    public static boolean hasConnection() {
        if (INSTANCE != null) {
            return INSTANCE.weHaveConnection;
        }
        return false;
    }

    /**
     * Needs init first, or it throws UnsupportedOperationException. It replaces any earlier client
     * with one that has no cache and no authorization.
     */
    public static VXRetrofit initRetrofit(VXRetrofitType type,
                                          String baseUrl) {
        if (INSTANCE == null) {
            throw new UnsupportedOperationException(TAG + " Instance is null");
        } else {
            INSTANCE.retrofit = VXRetrofit.init(type, baseUrl, null, null, null);
        }
        return INSTANCE.retrofit;
    }

    /**
     * Same as the overload above, but passes the cache location and the authorization through to
     * VXRetrofit.init.
     */
    public static VXRetrofit initRetrofit(VXRetrofitType type,
                                          String baseUrl,
                                          String cachePath,
                                          String cacheName,
                                          String authorization) {
        if (INSTANCE == null) {
            throw new UnsupportedOperationException(TAG + " Instance is null");
        } else {
            INSTANCE.retrofit = VXRetrofit.init(type, baseUrl, cachePath, cacheName, authorization);

        }
        return INSTANCE.retrofit;
    }

    /**
     * Returns null after init until initRetrofit has run.
     */
    public static VXRetrofit getRetrofitManager() {
        if (INSTANCE == null) {
            throw new UnsupportedOperationException(TAG + " Instance is null");
        } else {
            return INSTANCE.retrofit;
        }
    }

    public static String executeRequest(VXRetrofitType type, String endPoint) {
        return executeRequest(type, endPoint, null);
    }

    public static JSONObject executeJSONRequest(String endPoint) {
        return executeJSONRequest(endPoint, null);
    }

    /**
     * Parses the string result of a JSON request. It logs and returns null when the request fails,
     * when the body is not a JSON object (a list, for example), or when parsing throws.
     */
    public static JSONObject executeJSONRequest(String endPoint, HashMap<String, String> parameters) {
        JSONObject result = null;
        try {
            String jsonResult = executeRequest(VXRetrofitType.JSON, endPoint, parameters);
            if (jsonResult != null) {
                result = new JSONObject(jsonResult);
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * Runs the call with execute, which blocks the calling thread until the response arrives.
     */
    public static String executeRequest(VXRetrofitType type, String endPoint, HashMap<String, String> parameters) {
        String result = null;
        try {
            // The generic client is built on first use and rebuilt whenever the requested type
            // differs from the last one, so alternating types rebuilds it every time. If init
            // never ran, INSTANCE is null here; the exception is caught and the method returns
            // null.
            if (INSTANCE.genericRetrofit == null || INSTANCE.genericRetrofit.getType() != type) {
                INSTANCE.genericRetrofit = VXRetrofit.init(type, "http://www.google.com/");
            }

            VXService service = INSTANCE.genericRetrofit.getRetrofit().create(VXService.class);
            Call<Object> request;
            // Non-null parameters make this a POST that sends them. Null makes it a GET.
            if (parameters != null) {
                request = service.postRequest(endPoint, parameters);
            } else {
                request = service.getRequest(endPoint);
            }
            Response<Object> response = request.execute();
            // Only a 200 response with a body gives a result. Every other code, including the rest
            // of the 2xx range, returns null.
            if (response != null && response.body() != null && response.code() == 200) {
                Object responseObject = response.body();
                // Gson decodes a JSON object into a LinkedTreeMap, so that case is turned back
                // into JSON text. Other non-string values in JSON mode go through toJson, and
                // strings or any value in other modes use toString.
                if (responseObject instanceof LinkedTreeMap) {
                    JsonObject json = new Gson().toJsonTree(responseObject).getAsJsonObject();
                    if (json != null) {
                        result = json.toString();
                    }
                } else if (type == VXRetrofitType.JSON && !(responseObject instanceof String)) {
                    result = new Gson().toJson(responseObject);
                } else {
                    result = responseObject.toString();
                }
            }
        } catch (Exception e) {
            // Every error is logged and becomes a null result.
            LogUtil.logE(TAG, "executeRequest: " + e.getMessage());
        }
        return result;
    }
}
