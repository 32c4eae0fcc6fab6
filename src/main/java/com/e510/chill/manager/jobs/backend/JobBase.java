/*
 * Shared base for the backend jobs: it builds request parameters, registers the device, and turns
 * JSON responses into cached state held in CAStorage, Prefs and ChillApplication.INSTANCE.
 * Subclass onRun methods call addSecurityparams before a web service call. Depending on the call,
 * they then use helpers such as processLoginRegisterResponse, addChills or changeStatusChiller to
 * update storage and caches. Security parameters carry a deviceId only after callRegisterDevice
 * has succeeded, because that is what saves device_id to Prefs. The default onCancel posts code -1
 * with senderCode, and the default retry rule cancels after any exception.
 */
package com.e510.chill.manager.jobs.backend;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.e510.chill.ChillApplication;
import com.e510.chill.manager.retrofit.ChillAppWSService;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chill;
import com.e510.chill.model.Chiller;
import com.e510.chill.model.ChillsTags;
import com.e510.chill.model.Notification;
import com.e510.chill.model.SelectOption;
import com.e510.chill.utils.JSONUtils;
import com.e510.libcommunication.E510Communication;
import com.e510.libcommunication.network.VXResponse;
import com.e510.libutils.domain.Device;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.jobs.VXJob;
import com.e510.libutils.utils.DeviceUtils;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.Prefs;
import com.e510.libutils.utils.VXArrayList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JobBase extends VXJob {

    private static final String TAG = LogUtil.makeLogTag(JobBase.class);

    /**
     * Key of the catalog version in init data; processGetInitData compares its value with the
     * stored version to decide whether to reload the option lists and texts.
     */
    protected static final String VERSION_CODE = "versionCode";
    private static final String CHILL_RECORDATORIOS = "chillsRecordatorios";

    private static final String REQUEST_KEY_SHOW_ADS = "adsConfig";
    private static final String REQUEST_KEY_SPLASH = "splash";
    private static final String REQUEST_KEY_SHOW_NATIVE_ADS = "nativeAdsConfig";
    private static final String REQUEST_KEY_ALERT_UPDATE_APP = "alertUpdateApp";
    private static final String REQUEST_KEY_ALERT_UPDATE_APP_TEXT = "alertUpdateAppText";
    private static final String FOLLOWERS_NICK = "followersNicks";
    private static final String USUARIOS_PREF_SEXUAL = "usuariosPrefSexual";
    private static final String USUARIOS_BLOQ_ME = "usuariosBloqMe";
    private static final String USUARIOS_TIPO = "usuariosTipos";
    private static final String USUARIOS_PESO = "usuariosPesos";
    private static final String USUARIOS_ALTURA = "usuariosAlturas";
    private static final String USUARIOS_COMPLEXION = "usuariosComplexion";
    private static final String USUARIOS_TRIBU_URBANA = "usuariosTribuUrbana";
    private static final String CHILLS_TAGS = "chillsTags";
    private static final String CHILLS_TITULOS = "chillsTitulos";
    private static final String PAISES = "paises";
    private static final String PROVINCIAS = "provincias";
    private static final String TEXTO_COMPARTIR = "textoCompartir";
    private static final String TEXTO_CREAR_CHILL = "textoPopupCrearChill";
    private static final String TEXTO_FOTO_PERFIL = "textoPopupFotoPerfil";
    private static final String TEXTO_FOTOS_GALERIA = "textoPopupFotosGaleria";
    private static final String MIN_PRECIO_PARTY = "minPrecioParty";
    private static final String CHILLS_DESC_MAX_CHARS = "chills_desc_max_chars";

    protected JobBase(final Params params) {
        super(params);
    }

    /**
     * Registers this device with the web service using DeviceUtils data, the Android ID and, when
     * known, the stored user email and confirmed push token. On success it saves the returned
     * deviceId and the device details it sent to Prefs. The code of the returned response is
     * rewritten to 0 or -1, so callers only check those two values.
     */
    protected VXResponse callRegisterDevice() throws IOException, JSONException {

        final Device d = DeviceUtils.getDevice();

        final HashMap<String, String> params = new HashMap<>();
        params.put("uniqueId", d.getUniqueId());
        params.put("appVersion", d.getAppVersion());
        params.put("build", d.getBuild());
        params.put("locale", d.getLocale());
        params.put("platform", d.getPlatform());
        params.put("os", d.getOs());
        params.put("device", d.getDeviceString());
        params.put("deviceIdNew", ChillApplication.getAndroidID());

        String userEmail = CAStorage.getUserEmail();
        if (userEmail != null) {
            params.put("email", userEmail);
        }

        String pushToken = Prefs.loadData("push_token_confirmed");
        if (pushToken != null) {
            params.put("pushId", pushToken);
        }

        VXResponse response = VXResponse.mapResponse(
                E510Communication.getRetrofitManager().getRetrofit()
                        .create(ChillAppWSService.class).registerDevice(params).execute());
        if (response.code == 0) {
            JSONObject respObj = new JSONObject(response.respObj);
            // deviceId falls back to null when the response lacks it, and that null is what is
            // passed to Prefs.saveData.
            Prefs.saveData("device_id", respObj.optString("deviceId", null));
            Prefs.saveData("locale_device", d.getLocale());
            Prefs.saveData("os_device", d.getOs());
            Prefs.saveData("model_device", d.getDeviceString());
            Prefs.saveData("app_version_device", d.getAppVersion());
            Prefs.saveData("build", d.getBuild());
            Prefs.saveData("unique_id", d.getUniqueId());
            response.code = 0;
        } else {
            // Any non-zero server code is collapsed to -1, so callers no longer see the original
            // code.
            response.code = -1;
        }
        return response;
    }

    /**
     * Adds the device identification fields sent with requests. deviceId is included only once
     * callRegisterDevice has stored it. Locale, platform and build come from the current device on
     * each call and overwrite any same-named keys already in params.
     */
    protected void addSecurityparams(final HashMap<String, String> params) {
        String deviceId = Prefs.loadData("device_id");
        if (deviceId != null) {
            params.put("deviceId", deviceId);
        }

        Device d = DeviceUtils.getDevice();
        params.put("locale", d.getLocale());
        params.put("platform", d.getPlatform());
        params.put("build", d.getBuild());
    }

    /**
     * Same fields as addSecurityparams, wrapped as plain-text RequestBody values for calls whose
     * parameters are RequestBody maps.
     */
    protected void addSecurityparamsBody(final HashMap<String, RequestBody> params) {
        String deviceId = Prefs.loadData("device_id");
        if (deviceId != null) {
            params.put("deviceId", toRequestBody(deviceId));
        }

        Device d = DeviceUtils.getDevice();
        params.put("locale", toRequestBody(d.getLocale()));
        params.put("platform", toRequestBody(d.getPlatform()));
        params.put("build", toRequestBody(d.getBuild()));
    }

    /**
     * Wraps a string as a UTF-8 text/plain body.
     */
    protected RequestBody toRequestBody(String value) {
        return RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), value);
    }

    /**
     * Handles a login or register response: stores the email (null if absent), installs the token,
     * then applies the init data from the same JSON. A JSONException from any step, including
     * required catalog keys missing in processGetInitData, propagates to the caller.
     */
    protected void processLoginRegisterResponse(String respObj) throws JSONException {
        JSONObject respJSON = new JSONObject(respObj);

        CAStorage.setUserEmail(respJSON.optString("email", null));
        processToken(respObj);
        processGetInitData(respJSON);
    }

    /**
     * Saves the token and sets it as a Bearer Authorization header on the shared Retrofit manager,
     * so requests made after this one carry it.
     */
    protected void processToken(String respObj) throws JSONException {
        JSONObject respJSON = new JSONObject(respObj);
        String token = respJSON.optString("token", null);

        CAStorage.setUserToken(token);
        E510Communication.getRetrofitManager().addHeader("Authorization", "Bearer " + token);
    }

    /**
     * Stores the profile object from the response when present. Parse errors are logged and
     * swallowed, so the stored profile stays unchanged.
     */
    protected void saveChiller(final VXResponse response) {
        try {
            // GUARDAMOS EN LA APP EL PERFIL
            JSONObject respObj = new JSONObject(response.respObj);
            if (respObj.has("profile")) {
                JSONObject profileJson = respObj.getJSONObject("profile");
                CAStorage.setProfile((Chiller) new Chiller().initWithDictionary(profileJson));
            }
        } catch (JSONException e) {
            LogUtil.logE(TAG, "onMessageEvent: " + e.getMessage(), e);
        }
    }

    /**
     * Replaces the stored followers nick list only when the key is present; JSON errors are only
     * logged.
     */
    protected void saveFollowersNick(final VXResponse response) {
        try {
            JSONObject respObj = new JSONObject(response.respObj);
            if (respObj.has(FOLLOWERS_NICK)) {
                CAStorage.setFollowersNick(JSONUtils.getStringArrayList(respObj.getString(FOLLOWERS_NICK)));
            }
        } catch (JSONException e) {
            LogUtil.logE(TAG, "onMessageEvent: " + e.getMessage(), e);
        }
    }

    /**
     * Same pattern as saveFollowersNick, applied to the list of users who blocked the current
     * user.
     */
    protected void saveUsuariosBloqMe(final VXResponse response) {
        try {
            // GUARDAMOS LOS USUARIOS QUE ME HAN BLOQUEADO
            JSONObject respObj = new JSONObject(response.respObj);
            if (respObj.has(USUARIOS_BLOQ_ME)) {
                CAStorage.setUsuariosBloqeMe(JSONUtils.getStringArrayList(respObj.getString(USUARIOS_BLOQ_ME)));
            }
        } catch (JSONException e) {
            LogUtil.logE(TAG, "onMessageEvent: " + e.getMessage(), e);
        }
    }

    /**
     * Applies a block status change to the in-memory caches, but only when the chillers cache
     * exists and contains obj; otherwise nothing changes. The cached chiller is looked up by nick
     * and given the new status. The chills, myChills and myChillsInvited lists, where loaded, each
     * get their matching chillers updated.
     */
    protected void changeStatusChiller(final Chiller obj, final String status) {

        if (ChillApplication.INSTANCE.chillers != null && ChillApplication.INSTANCE.chillers.contains(obj)) {
            // CAMBIAMOS EL OBJETO CHILLERS SI TENEMOS LA REFERENCIA;
            Chiller chiller = (Chiller) ChillApplication.INSTANCE.chillers.get(obj.nick);
            chiller.bloqueado = status;
            // When the passed chiller's bloqueado is "1", it is removed from the chillers cache.
            if ("1".equals(obj.bloqueado)) {
                ChillApplication.INSTANCE.chillers.remove(obj);
            }

            // CAMBIAMOS LA LISTA DE CHILL SI TENEMOS LA REFERENCIA CACHE;
            if (ChillApplication.INSTANCE.chills != null) {
                refreshDataCacheOnStatusChange(obj, ChillApplication.INSTANCE.chills);
            }

            // CAMBIAMOS LA LISTA DE MIS CHILLS SI TENEMOS LAREFERENCIA CACHE;
            if (ChillApplication.INSTANCE.myChills != null) {
                refreshDataCacheOnStatusChange(obj, ChillApplication.INSTANCE.myChills);
            }

            // CAMBIAMOS LA LISTA DE MIS CHILLS INVITADO SI TENEMOS LA REFERENCIA CACHE;
            if (ChillApplication.INSTANCE.myChillsInvited != null) {
                refreshDataCacheOnStatusChange(obj, ChillApplication.INSTANCE.myChillsInvited);
            }
        }
    }

    /**
     * Copies the chiller's bloqueado onto the embedded chiller of every chill in objects whose
     * nick matches. Each element must be a Chill with a non-null chiller, since the loop casts and
     * dereferences without checks.
     */
    private void refreshDataCacheOnStatusChange(Chiller chiller,  VXArrayList objects) {
        for (Object o : objects) {
            Chill chill = (Chill) o;
            if (chill.chiller.nick.equals(chiller.nick)) {
                chill.chiller.bloqueado = chiller.bloqueado;
            }
        }
    }

    /**
     * The two unread counters are read independently, so either key can be absent and the other is
     * still saved. A JSON error stops at that point and is only logged.
     */
    protected void saveNumNotificationsUnread(final VXResponse response) {
        try {
            JSONObject respObj = new JSONObject(response.respObj);
            if (respObj.has("numNotif")) {
                CAStorage.setNumNotificationsUnread(respObj.getInt("numNotif"));
            }
            if (respObj.has("numNotifTickets")) {
                CAStorage.setNumNotificationsTicketsUnread(respObj.getInt("numNotifTickets"));
            }
        } catch (JSONException e) {
            LogUtil.logE(TAG, "saveNumNotificationsUnread: " + e.getMessage(), e);
        }
    }

    /**
     * Applies init data. The catalog block runs when versionCode is present and either differs
     * from the stored value or is an empty string: stored "12" with response "12" skips it, "13"
     * reloads it, and "" reloads it every time. Inside the block, the texts, tags, titles,
     * countries and provinces keys are required and throw JSONException when absent;
     * minPrecioParty is optional. versionCode must be a JSON string because of the cast when
     * saving it.
     */
    protected static void processGetInitData(JSONObject respObj) throws JSONException {
        if (respObj.has(VERSION_CODE) && (!respObj.get(VERSION_CODE).equals(CAStorage.getVersionCodePreferences())
                || respObj.get(VERSION_CODE).equals(""))) {

            CAStorage.setUserTypePreferences(getSelectOptionsArray(USUARIOS_TIPO, respObj));
            CAStorage.setSexualPreferences(getSelectOptionsArray(USUARIOS_PREF_SEXUAL, respObj));
            CAStorage.setSexualChicaPreferences(getSelectOptionsArray(USUARIOS_PREF_SEXUAL, respObj));
            CAStorage.setComplexionsPreferences(getSelectOptionsArray(USUARIOS_COMPLEXION, respObj));
            CAStorage.setUrbanTribePreferences(getSelectOptionsArray(USUARIOS_TRIBU_URBANA, respObj));
            CAStorage.setHeightPreferences(getSelectOptionsArray(USUARIOS_ALTURA, respObj));
            CAStorage.setWeightPreferences(getSelectOptionsArray(USUARIOS_PESO, respObj));
            CAStorage.setVersionCodePreferences((String) respObj.get(VERSION_CODE));

            CAStorage.setChillRecordatorios(getSelectOptionsArray(CHILL_RECORDATORIOS, respObj));
            CAStorage.setShareText(respObj.getString(TEXTO_COMPARTIR));
            CAStorage.setTextCreateChill(respObj.getString(TEXTO_CREAR_CHILL));
            CAStorage.setTextFotoPerfil(respObj.getString(TEXTO_FOTO_PERFIL));
            CAStorage.setTextFotosGaleria(respObj.getString(TEXTO_FOTOS_GALERIA));

            if (respObj.has(MIN_PRECIO_PARTY)) {
                CAStorage.setMinPrecioParty(respObj.getString(MIN_PRECIO_PARTY));
            }

            CAStorage.setChillsTags(JSONUtils.getChillsTags(respObj.getJSONArray(CHILLS_TAGS).toString()));
            CAStorage.setChillsTitulos(JSONUtils.getChillsTags(respObj.getJSONArray(CHILLS_TITULOS).toString()));

            CAStorage.setPaises(JSONUtils.getPaises(respObj.getJSONArray(PAISES).toString()));
            CAStorage.setProvincias(JSONUtils.getProvincias(respObj.getJSONArray(PROVINCIAS).toString()));

        }

        // The ad, splash, update alert and description length settings are applied on every call,
        // outside the version check. A missing key clears the stored value to null rather than
        // keeping the old one.
        if (respObj.has(REQUEST_KEY_SHOW_ADS)) {
            CAStorage.setShowAds(respObj.getString(REQUEST_KEY_SHOW_ADS));
        } else {
            CAStorage.setShowAds(null);
        }

        if (respObj.has(REQUEST_KEY_SPLASH)) {
            CAStorage.setSplash(respObj.getString(REQUEST_KEY_SPLASH));
        } else {
            CAStorage.setSplash(null);
        }

        if (respObj.has(REQUEST_KEY_SHOW_NATIVE_ADS)) {
            CAStorage.setShowNativeAds(respObj.getString(REQUEST_KEY_SHOW_NATIVE_ADS));
        } else {
            CAStorage.setShowNativeAds(null);
        }

        if (respObj.has(REQUEST_KEY_ALERT_UPDATE_APP)) {
            CAStorage.setAlertUpdateApp(respObj.getString(REQUEST_KEY_ALERT_UPDATE_APP));
        } else {
            CAStorage.setAlertUpdateApp(null);
        }

        if (respObj.has(REQUEST_KEY_ALERT_UPDATE_APP_TEXT)) {
            CAStorage.setAlertUpdateAppText(respObj.getString(REQUEST_KEY_ALERT_UPDATE_APP_TEXT));
        } else {
            CAStorage.setAlertUpdateAppText(null);
        }

        if (respObj.has(CHILLS_DESC_MAX_CHARS)) {
            CAStorage.setChillsDescMaxChars(respObj.getString(CHILLS_DESC_MAX_CHARS));
        } else {
            CAStorage.setChillsDescMaxChars(null);
        }
    }

    /**
     * Builds a list of SelectOption keyed by codigo from the JSON array under field. A missing key
     * or a bad element is logged and ends parsing. The method then returns the options read so
     * far, possibly none, instead of throwing.
     */
    private static VXArrayList getSelectOptionsArray(String field, JSONObject respObj) {
        VXArrayList selectOptions = new VXArrayList();
        try {
            JSONArray array = respObj.getJSONArray(field);
            for (int i = 0; i < array.length(); i++) {
                JSONObject dict = array.getJSONObject(i);
                SelectOption option = (SelectOption) new SelectOption().initWithDictionary(dict);
                selectOptions.addItem(option.codigo, option);
            }
        } catch (JSONException e) {
            LogUtil.logE(TAG, field + ": " + e.getMessage(), e);
        }
        return selectOptions;
    }

    /**
     * Replaces the chills cache with the chills in the response, keyed by idChills. A response
     * without a chills key still replaces the cache, with an empty list.
     */
    protected void addChills(final VXResponse response) throws Throwable {

        VXArrayList data = new VXArrayList();
        JSONObject respObj = new JSONObject(response.respObj);
        if (respObj.has("chills")) {
            JSONArray chills = respObj.getJSONArray("chills");

            for (int i = 0; i < chills.length(); i++) {
                JSONObject chillJson = chills.getJSONObject(i);
                Chill chill = (Chill) new Chill().initWithDictionary(chillJson);
                data.addItem(String.valueOf(chill.idChills), chill);
            }
        }

        // UPDATE CACHE LIST CHILLS
        ChillApplication.INSTANCE.chills = data;
    }

    /**
     * Appends the response's notifications to the caller's data list, keyed by idNotificacion,
     * then saves the unread counters from the same response. The list is not cleared first.
     */
    protected void processNotifResponse(final VXResponse response, VXArrayList data) throws JSONException {

        JSONObject respObj = new JSONObject(response.respObj);
        if (respObj.has("notificaciones")) {
            JSONArray notifications = respObj.getJSONArray("notificaciones");

            for (int i = 0; i < notifications.length(); i++) {
                JSONObject notificacionesJson = notifications.getJSONObject(i);
                Notification notif = (Notification) new Notification().initWithDictionary(notificacionesJson);
                data.addItem(String.valueOf(notif.idNotificacion), notif);
            }
        }

        saveNumNotificationsUnread(response);
    }

    /**
     * Same as addChills for the misChills key, replacing the myChills cache.
     */
    protected void addMyChills(final VXResponse response) throws Throwable {

        VXArrayList data = new VXArrayList();
        JSONObject respObj = new JSONObject(response.respObj);
        if (respObj.has("misChills")) {
            JSONArray chills = respObj.getJSONArray("misChills");

            for (int i = 0; i < chills.length(); i++) {
                JSONObject chillJson = chills.getJSONObject(i);
                Chill chill = (Chill) new Chill().initWithDictionary(chillJson);
                data.addItem(String.valueOf(chill.idChills), chill);
            }
        }

        ChillApplication.INSTANCE.myChills = data;
    }

    /**
     * Joins the nicks with commas and no spaces: nicks ana, bob, cy give "ana,bob,cy"; an empty
     * list gives "".
     */
    protected String getNicks(ArrayList<Chiller> invitados) {
        boolean first = true;
        String nicks = "";
        for (Chiller chiller : invitados) {
            if (first) {
                nicks = chiller.nick;
                first = false;
            } else {
                nicks = nicks + "," + chiller.nick;
            }
        }
        return nicks;
    }

    /**
     * Same comma join for plain strings; a single element is returned as is.
     */
    protected String getConcatenateString(ArrayList<String> strings) {
        boolean first = true;
        String result = "";
        for (String str : strings) {
            if (first) {
                result = str;
                first = false;
            } else {
                result = result + "," + str;
            }
        }
        return result;
    }

    /**
     * Adds or subtracts numPhotos from the stored profile's photo count and saves it: with 5
     * stored, numPhotos 2 and add false, the result is 3. It needs a stored profile, and posts the
     * gallery refresh event afterwards.
     */
    protected void updateProfileNumberPhotos(int numPhotos, boolean add) {
        Chiller profile = CAStorage.getProfile();
        profile.numFotos = add ? profile.numFotos + numPhotos : profile.numFotos - numPhotos;
        CAStorage.setProfile(profile);
        EventBus.getDefault().post(new VXEventResponse("REFRESH_GALLERY_NUMBER_OF_PHOTOS"));
    }

    /**
     * Turns each selected tag's codigo into a string, keeping the input order.
     */
    protected ArrayList<String> getTagsCodes(List<ChillsTags> selectedTags) {
        ArrayList<String> tags = new ArrayList<>();
        for (int i = 0; i < selectedTags.size(); i++) {
            ChillsTags chillsTags = selectedTags.get(i);
            tags.add(String.valueOf(chillsTags.codigo));
        }
        return tags;
    }

    /**
     * Default failure report: code -1, no description, and the job's senderCode so the waiting
     * listener can match it.
     */
    @Override
    protected void onCancel(int i, Throwable throwable) {
        EventBus.getDefault().post(new VXEventResponse(-1, null, senderCode));
    }

    /**
     * Any exception cancels the job at once instead of retrying, which leads to onCancel.
     */
    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }
}
