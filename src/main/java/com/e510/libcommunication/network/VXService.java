/*
 * Retrofit endpoints that take the full URL per call. The POST methods send the map as form
 * fields; postVXRequest decodes into VXResponse, the others into a generic Object.
 */
package com.e510.libcommunication.network;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface VXService {
    @FormUrlEncoded
    @POST
    Call<VXResponse> postVXRequest(@Url String url, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST
    Call<Object> postRequest(@Url String url, @FieldMap Map<String, String> map);

    @GET
    Call<Object> getRequest(@Url String url);
}
