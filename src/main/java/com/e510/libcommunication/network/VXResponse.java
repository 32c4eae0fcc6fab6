/*
 * Shared envelope of the REST services, holding an int code, a description and a payload string.
 * mapResponse turns a Retrofit response into a new VXResponse. It decodes the payload through
 * Utils, and for code -20 copies the payload's alertMessage into description. With no response or
 * body, the result keeps code -1 (RS_CODE_ERROR_UNKNOWN).
 */
package com.e510.libcommunication.network;

import android.util.Log;

import com.e510.libutils.utils.Utils;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.StringReader;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Respuesta común de los servicios REST
 */

public class VXResponse {
    /**
     * Zero and one mean success; negative values are error or special-case codes.
     */
    public static final int RS_CODE_OK = 0;
    public static final int RS_CODE_OK_USER_VALIDATED_MANUAL = RS_CODE_OK+1;

    public static final int RS_CODE_ERROR_UNKNOWN = -1;
    public static final int RS_CODE_ERROR_LOGIN_FAILED = -2;
    public static final int RS_CODE_ERROR_SIN_RED = -3;
    public static final int RS_CODE_ERROR_CHANGE_PASSWORD = -4;
    public static final int RS_CODE_ERROR_TIMEOUT = -5;
    public static final int RS_CODE_ERROR_DUPLICATED_KEY = -6;
    public static final int RS_CODE_ERROR_ACCESS_CODE = -7;
    public static final int RS_CODE_ERROR_UNKNOWN_WITHOUT_ALERT = -8;
    public static final int RS_CODE_ERROR_COD_POSTAL_ERROR = -9;
    public static final int RS_CODE_ERROR_CLIENT_WITHOUT_PHONE = -10;
    public static final int RS_CODE_ERROR_RECOVERY_PASSWORD_INVALID_EMAIL = -13;
    public static final int RS_CODE_ERROR_EMAIL = -15;
    public static final int RS_CODE_DATA_DEPRECATED = -16;
    public static final int RS_CODE_ACCOUNT_NO_VERIFIED = -17;
    public static final int CODE_ERROR_TRACKING_NOT_ALLOWED = -18;
    public static final int RS_CODE_ERROR_SUBSCRIPTION_NOT_ACTIVE = -19;
    public static final int RS_CODE_STRING_RESPONSE_FROM_SERVER = -20;

    /**
     * Public fields that Gson fills by the names code, description and respObj.
     */
    public int code;
    public String description;
    public String respObj;

    public static VXResponse mapResponse(Response<?> response) {
        VXResponse res = new VXResponse();
        res.code = VXResponse.RS_CODE_ERROR_UNKNOWN;

        if (null != response && null != response.body()) {
            // A body read as ResponseBody or JsonObject holds the same envelope as JSON text.
            Object body = response.body();
            // A body that is already a VXResponse skips Gson. A ResponseBody is parsed from its
            // character stream, and any other body from its toString text.
            res = mapResponse(body instanceof VXResponse ? (VXResponse) body : new Gson().fromJson(body instanceof ResponseBody
                    ? ((ResponseBody) body).charStream() : new StringReader(body.toString()), VXResponse.class));
        }

        return  res;
    }

    public static VXResponse mapResponse(VXResponse response) {
        VXResponse res = new VXResponse();

        res.code = VXResponse.RS_CODE_ERROR_UNKNOWN;
        if (null != response) {
            res.code = response.code;
            res.description = response.description;

            // A null respObj stays null; otherwise it goes through Utils.combineParams(..., false)
            // and then Utils.gzUncompress.
            if (null != response.respObj)
                res.respObj = Utils.gzUncompress(Utils.combineParams(response.respObj, false));

            // This must come after decoding, because getAlertMessage parses the decoded
            // res.respObj.
            if(res.code == RS_CODE_STRING_RESPONSE_FROM_SERVER){
                res.description = res.getAlertMessage();
            }
        }
        return res;
    }

    /**
     * Returns null when respObj is null, is not a JSON object, or has no alertMessage key. Parse
     * failures are only logged.
     */
    public String getAlertMessage(){
        String msg = null;
        try{
            if(null != respObj){
                JSONObject obj = new JSONObject(respObj);
                if(obj.has("alertMessage")){
                    msg = obj.getString("alertMessage");
                }
            }
        } catch (Exception e) {
            Log.e("VXResponse", e.getMessage());
        }
        return msg;
    }
}
