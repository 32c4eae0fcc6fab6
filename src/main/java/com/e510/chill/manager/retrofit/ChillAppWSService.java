/*
 * Describes the backend endpoints as a Retrofit interface, from whose annotations Retrofit builds
 * the implementation at run time. Each method only creates a Call, and nothing is sent until the
 * caller runs it with execute or enqueue. A Call runs once, so a retry needs clone. Apart from the
 * path, methods differ in how the request body is built and in the type the reply is converted to:
 * VXResponse, a Gson JsonObject tree, or the raw ResponseBody.
 */
package com.e510.chill.manager.retrofit;

import com.e510.libcommunication.network.VXResponse;
import com.google.gson.JsonObject;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

/**
 * The app's backend API. Each method posts to the path of its own name, relative to
 * Constants.API_BASE_URL: maps go as a JSON body, photos as base64 text parts of a multipart form.
 * Every answer is the VXResponse envelope; the return types are those the jobs declare.
 */
public interface ChillAppWSService {

    /**
     * The path has no leading slash, so Retrofit resolves it under the base URL's own path; a
     * leading slash would replace that path. Each map entry becomes one member of the JSON body,
     * and the reply is converted into a VXResponse.
     */
    @POST("acceptAccessGallery")
    Call<VXResponse> acceptAccessGallery(@Body HashMap<String, String> params);

    @POST("adminRemoveUsuariosFotos")
    Call<VXResponse> adminRemoveUsuariosFotos(@Body HashMap<String, String> params);

    @POST("bloqUser")
    Call<VXResponse> bloqUser(@Body HashMap<String, String> params);

    /**
     * Unlike its neighbours, the reply is not converted: the caller gets the raw ResponseBody and
     * must read and close it, or the connection it holds is not released.
     */
    @POST("changePassword")
    Call<ResponseBody> changePassword(@Body HashMap<String, String> params);

    @POST("checkAffiliateCode")
    Call<VXResponse> checkAffiliateCode(@Body HashMap<String, String> params);

    /**
     * Raw ResponseBody reply, which the caller reads and closes as with changePassword.
     */
    @POST("checkClubCode")
    Call<ResponseBody> checkClubCode(@Body HashMap<String, String> params);

    @POST("checkInTicket")
    Call<ResponseBody> checkInTicket(@Body HashMap<String, String> params);

    @POST("chillInvitationResponse")
    Call<ResponseBody> chillInvitationResponse(@Body HashMap<String, String> params);

    @Multipart
    @POST("createChill")
    Call<ResponseBody> createChill(@Part("foto") RequestBody fotoBase64, @PartMap HashMap<String, RequestBody> params);

    /**
     * Same form layout as createChill, but the reply is converted into a VXResponse.
     */
    @Multipart
    @POST("createProfile")
    Call<VXResponse> createProfile(@Part("foto") RequestBody fotoBase64, @PartMap HashMap<String, RequestBody> params);

    /**
     * This method and the four delete methods after it reply with a raw ResponseBody;
     * deleteWantToGoChill, which follows them, returns a VXResponse.
     */
    @POST("deleteChill")
    Call<ResponseBody> deleteChill(@Body HashMap<String, String> params);

    @POST("deleteChillMuroComment")
    Call<ResponseBody> deleteChillMuroComment(@Body HashMap<String, String> params);

    @POST("deleteComentarUsuariosFotos")
    Call<ResponseBody> deleteComentarUsuariosFotos(@Body HashMap<String, String> params);

    @POST("deleteNotification")
    Call<ResponseBody> deleteNotification(@Body HashMap<String, String> params);

    @POST("deleteUsuarioComentario")
    Call<ResponseBody> deleteUsuarioComentario(@Body HashMap<String, String> params);

    @POST("deleteWantToGoChill")
    Call<VXResponse> deleteWantToGoChill(@Body HashMap<String, String> params);

    @POST("denyAccessGallery")
    Call<VXResponse> denyAccessGallery(@Body HashMap<String, String> params);

    /**
     * Every method from here down to sendChillDifusion sends the map as JSON and gets a VXResponse
     * back, so they differ only in path.
     */
    @POST("getActivateAccount")
    Call<VXResponse> getActivateAccount(@Body HashMap<String, String> params);

    @POST("getChill")
    Call<VXResponse> getChill(@Body HashMap<String, String> params);

    @POST("getChiller")
    Call<VXResponse> getChiller(@Body HashMap<String, String> params);

    @POST("getChillers")
    Call<VXResponse> getChillers(@Body HashMap<String, String> params);

    @POST("getChillMuro")
    Call<VXResponse> getChillMuro(@Body HashMap<String, String> params);

    @POST("getChills")
    Call<VXResponse> getChills(@Body HashMap<String, String> params);

    @POST("getChillsRating")
    Call<VXResponse> getChillsRating(@Body HashMap<String, String> params);

    @POST("getComentarios")
    Call<VXResponse> getComentarios(@Body HashMap<String, String> params);

    @POST("getComentariosUsuariosFotos")
    Call<VXResponse> getComentariosUsuariosFotos(@Body HashMap<String, String> params);

    @POST("getDesactivateAccount")
    Call<VXResponse> getDesactivateAccount(@Body HashMap<String, String> params);

    @POST("getEphemeral")
    Call<VXResponse> getEphemeral(@Body HashMap<String, String> params);

    @POST("getFollowers")
    Call<VXResponse> getFollowers(@Body HashMap<String, String> params);

    @POST("getFollowing")
    Call<VXResponse> getFollowing(@Body HashMap<String, String> params);

    @POST("getGalleryRequests")
    Call<VXResponse> getGalleryRequests(@Body HashMap<String, String> params);

    @POST("getInitLoadData")
    Call<VXResponse> getInitLoadData(@Body HashMap<String, String> params);

    @POST("getMyChills")
    Call<VXResponse> getMyChills(@Body HashMap<String, String> params);

    @POST("getMyNotifications")
    Call<VXResponse> getMyNotifications(@Body HashMap<String, String> params);

    @POST("getNotificationSettings")
    Call<VXResponse> getNotificationSettings(@Body HashMap<String, String> params);

    @POST("getPaymentMethod")
    Call<VXResponse> getPaymentMethod(@Body HashMap<String, String> params);

    @POST("getPhotocall")
    Call<VXResponse> getPhotocall(@Body HashMap<String, String> params);

    @POST("getPhotoLikes")
    Call<VXResponse> getPhotoLikes(@Body HashMap<String, String> params);

    @POST("getSecurePaymentToken")
    Call<VXResponse> getSecurePaymentToken(@Body HashMap<String, String> params);

    @POST("getTicket")
    Call<VXResponse> getTicket(@Body HashMap<String, String> params);

    @POST("getUsuariosBloq")
    Call<VXResponse> getUsuariosBloq(@Body HashMap<String, String> params);

    @POST("getUsuariosFotos")
    Call<VXResponse> getUsuariosFotos(@Body HashMap<String, String> params);

    @POST("getVisitsUsuario")
    Call<VXResponse> getVisitsUsuario(@Body HashMap<String, String> params);

    @POST("like")
    Call<VXResponse> like(@Body HashMap<String, String> params);

    @POST("likeUsuario")
    Call<VXResponse> likeUsuario(@Body HashMap<String, String> params);

    @POST("likeUsuariosFotos")
    Call<VXResponse> likeUsuariosFotos(@Body HashMap<String, String> params);

    /**
     * As with every method here, the map's entries travel in the POST body, not in the URL's
     * query.
     */
    @POST("login")
    Call<VXResponse> login(@Body HashMap<String, String> params);

    @POST("logout")
    Call<VXResponse> logout(@Body HashMap<String, String> params);

    @POST("noGoChill")
    Call<VXResponse> noGoChill(@Body HashMap<String, String> params);

    @POST("notificationRead")
    Call<VXResponse> notificationRead(@Body HashMap<String, String> params);

    @POST("processNotif")
    Call<VXResponse> processNotif(@Body HashMap<String, String> params);

    @POST("recoveryPassword")
    Call<VXResponse> recoveryPassword(@Body HashMap<String, String> params);

    @POST("register")
    Call<VXResponse> register(@Body HashMap<String, String> params);

    @POST("registerDevice")
    Call<VXResponse> registerDevice(@Body HashMap<String, String> params);

    @POST("removeAccount")
    Call<VXResponse> removeAccount(@Body HashMap<String, String> params);

    @POST("removeUsuariosFotos")
    Call<VXResponse> removeUsuariosFotos(@Body HashMap<String, String> params);

    @POST("requestGalleryAcces")
    Call<VXResponse> requestGalleryAcces(@Body HashMap<String, String> params);

    @POST("requestWanToGoChill")
    Call<VXResponse> requestWanToGoChill(@Body HashMap<String, String> params);

    @POST("saveChillRating")
    Call<VXResponse> saveChillRating(@Body HashMap<String, String> params);

    /**
     * Every value, amounts included, travels as a JSON string, since the map holds only String
     * values; an amount of 12.5 must be put as "12.5".
     */
    @POST("savePayment")
    Call<VXResponse> savePayment(@Body HashMap<String, String> params);

    @POST("sendChillDifusion")
    Call<VXResponse> sendChillDifusion(@Body HashMap<String, String> params);

    /**
     * From setChillMuro on, most replies are converted to a Gson JsonObject rather than a
     * VXResponse, so the caller reads members by name. setReceiptData and the three un-like
     * methods still return VXResponse.
     */
    @POST("setChillMuro")
    Call<JsonObject> setChillMuro(@Body HashMap<String, String> params);

    @POST("setComentario")
    Call<JsonObject> setComentario(@Body HashMap<String, String> params);

    @POST("setComentariosUsuariosFotos")
    Call<JsonObject> setComentariosUsuariosFotos(@Body HashMap<String, String> params);

    @POST("setNotificationSettings")
    Call<JsonObject> setNotificationSettings(@Body HashMap<String, String> params);

    @POST("setReceiptData")
    Call<VXResponse> setReceiptData(@Body HashMap<String, String> params);

    @POST("setVisitUsuario")
    Call<JsonObject> setVisitUsuario(@Body HashMap<String, String> params);

    @POST("shareChill")
    Call<JsonObject> shareChill(@Body HashMap<String, String> params);

    @POST("togglePhotoSegment")
    Call<JsonObject> togglePhotoSegment(@Body HashMap<String, String> params);

    @POST("unBloqUser")
    Call<JsonObject> unBloqUser(@Body HashMap<String, String> params);

    /**
     * unLike, unLikeUsuario and unlikeUsuariosFotos return VXResponse, as like, likeUsuario and
     * likeUsuariosFotos do.
     */
    @POST("unLike")
    Call<VXResponse> unLike(@Body HashMap<String, String> params);

    @POST("unLikeUsuario")
    Call<VXResponse> unLikeUsuario(@Body HashMap<String, String> params);

    @POST("unlikeUsuariosFotos")
    Call<VXResponse> unlikeUsuariosFotos(@Body HashMap<String, String> params);

    @POST("updatePushCode")
    Call<JsonObject> updatePushCode(@Body HashMap<String, String> params);

    @POST("updateUserLocation")
    Call<JsonObject> updateUserLocation(@Body HashMap<String, String> params);

    /**
     * Multipart like createChill, with publica sent as its own named part beside foto rather than
     * in the map. A map key of the same name would add a second part with that name.
     */
    @Multipart
    @POST("uploadGalleryPhoto")
    Call<JsonObject> uploadGalleryPhoto(@Part("foto") RequestBody fotoBase64, @Part("publica") RequestBody publica, @PartMap HashMap<String, RequestBody> params);

    @Multipart
    @POST("uploadGalleryVideo")
    Call<JsonObject> uploadGalleryVideo(@Part MultipartBody.Part file, @PartMap HashMap<String, RequestBody> params);
}
