/*
 * Persists the app's settings, server-supplied option lists, session values and cached user
 * profile as string entries through the static loadData, saveData and removeData of the Prefs base
 * class. Each value has a private key constant, and most getters and setters are one-line pairs on
 * the same key. Lists and the profile go through JSONUtils: they are turned into JSON on save and
 * parsed back on load, while numbers and flags are stored as their string form. Several methods
 * load a stored value, change it and save it back, so that value must have been saved first.
 * cleanGeneralData resets a fixed subset of keys by passing null to their setters.
 */
package com.e510.chill.manager.storage;

import com.e510.chill.model.Chiller;
import com.e510.chill.utils.JSONUtils;
import com.e510.libutils.utils.Prefs;
import com.e510.libutils.utils.VXArrayList;

import java.util.ArrayList;

public class CAStorage extends Prefs
{
    /// ################# KEYS ###################
    private final static String SEXUAL_PREFERENCES_KEY = "SEXUAL_PREFERENCES";
    /**
     * Written by setSexualChicaPreferences and by cleanGeneralData; getSexualChicaPreferences
     * reads SEXUAL_PREFERENCES_KEY instead.
     */
    private final static String SEXUAL_PREFERENCES_CHICA_KEY = "SEXUAL_PREFERENCES_CHICA_KEY";
    private final static String USER_TYPE_PREFERENCES_KEY = "USER_TYPE_PREFERENCES";
    private final static String COMPLEXION_PREFERENCES_KEY = "COMPLEXION_PREFERENCES";
    private final static String URBAN_TRIBE_PREFERENCES_KEY = "URBAN_TRIBE_PREFERENCES";
    private final static String HEIGHT_KEY = "HEIGHT_KEY";
    private final static String WEIGHT_KEY = "WEIGHT_KEY";
    private final static String FOLLOWERS_NICK = "FOLLOWERS_NICK";
    private final static String USUARIOS_BLOQ_ME = "USUARIOS_BLOQ_ME";
    private final static String VERSION_CODE_PREFERENCES_KEY = "VERSION_CODE_PREFERENCES";
    private final static String PROFILE_PREFERENCES_KEY = "PROFILE_PREFERENCES_KEY";
    private final static String CHILL_RECORDATORIOS = "CHILL_RECORDATORIOS";
    private final static String PAISES = "PAISES";
    private final static String PROVINCIAS = "PROVINCIAS";
    private final static String CHILL_SORT = "CHILL_SORT";

    private final static String SHARE_TEXT = "SHARE_TEXT";
    private final static String USER_EMAIL = "user_email";
    private final static String USER_PHONE = "USER_PHONE";
    private final static String USER_TOKEN = "user_token";

    private final static String TEXT_CREATE_CHILL = "TEXT_CREATE_CHILL";
    private final static String TEXT_FOTO_PERFIL = "TEXT_FOTO_PERFIL";
    private final static String TEXT_FOTOS_GALERIA = "TEXT_FOTOS_GALERIA";

    private final static String MIN_PRECIO_PARTY = "MIN_PRECIO_PARTY";

    private static final String REQUEST_KEY_SHOW_ADS = "REQUEST_KEY_SHOW_ADS";
    /**
     * Public, unlike most keys here, so code outside the class can name it; setChillsDescMaxChars
     * and getChillsDescMaxChars read and write it.
     */
    public static final String CHILLS_DESC_MAX_CHARS = "chills_desc_max_chars";

    /**
     * The stored key text differs from the constant's name, and changing the string makes values
     * saved under the old text unreachable.
     */
    private final static String REQUEST_KEY_SHOW_NATIVE_ADS = "nativeAdsConfig";
    private final static String REQUEST_KEY_SPLASH= "REQUEST_KEY_SPLASH";
    private final static String REQUEST_KEY_ALERT_UPDATE_APP = "alertUpdateApp";
    private final static String REQUEST_KEY_ALERT_UPDATE_APP_TEXT = "alertUpdateAppText";

    public static final String NEED_RECEIPT_DATA = "NEED_RECEIPT_DATA";
    public static final String RECEIPT_DATA = "RECEIPT_DATA";

    /**
     * Only getVersionCodePreferences passes this as its fallback; the other string getters pass
     * null or a literal such as "0".
     */
    private final static String DEFAULT_EMPTY_VALUE = "";

    ///#############  LOCATION  ############################
    private final static String LOCATION_LATITUD = "location_latitud";
    private final static String LOCATION_LONGITUD = "location_longitud";

    private final static String NOTIFICATIONS_UNREAD_NUM = "num_notifs";
    private final static String NOTIFICATIONS_TICKETS_UNREAD_NUM = "num_notifs_tickets";
    private final static String WELCOME_DONE = "WELCOME_DONE";

    private final static String CHILLS_TAGS = "CHILLS_TAGS";
    private final static String CHILLS_TITULOS = "CHILLS_TITULOS";

    public final static String ADMIN_GALLERY = "ADMIN_GALLERY";

    /// ##################### GETTERS & SETTERS #######################################
    public static VXArrayList getSexualPreferences()
    {
        // Reads the raw JSON string under the key and lets JSONUtils.getOptionArrayList build the
        // option list; the user type, complexion, urban tribe, height, weight and reminder getters
        // follow the same pattern.
        return JSONUtils.getOptionArrayList(loadData(SEXUAL_PREFERENCES_KEY));
    }
    public static VXArrayList getSexualChicaPreferences()
    {
        // Delegates to getSexualPreferences, so it returns whatever is stored under
        // SEXUAL_PREFERENCES_KEY.
        return getSexualPreferences();
    }
    public static void setSexualPreferences (VXArrayList arrayList)
    {
        // Serializes the whole list with JSONUtils.getJSON and overwrites the previous entry with
        // no merge, so callers pass the complete list each time.
        saveData(SEXUAL_PREFERENCES_KEY, JSONUtils.getJSON(arrayList));
    }
    public static void setSexualChicaPreferences (VXArrayList arrayList)
    {
        saveData(SEXUAL_PREFERENCES_CHICA_KEY, JSONUtils.getJSON(arrayList));
    }
    public static VXArrayList getUserTypePreferences()
    {
        return JSONUtils.getOptionArrayList(loadData(USER_TYPE_PREFERENCES_KEY));
    }
    public static void setUserTypePreferences(VXArrayList arrayList)
    {
        saveData(USER_TYPE_PREFERENCES_KEY, JSONUtils.getJSON(arrayList));
    }
    public static VXArrayList getComplexionsPreferences()
    {
        return JSONUtils.getOptionArrayList(loadData(COMPLEXION_PREFERENCES_KEY));
    }
    public static void setComplexionsPreferences(VXArrayList arrayList)
    {
        saveData(COMPLEXION_PREFERENCES_KEY, JSONUtils.getJSON(arrayList));
    }
    public static VXArrayList getUrbanTribePreferences()
    {
        return JSONUtils.getOptionArrayList(loadData(URBAN_TRIBE_PREFERENCES_KEY));
    }
    public static void setUrbanTribePreferences(VXArrayList arrayList)
    {
        saveData(URBAN_TRIBE_PREFERENCES_KEY, JSONUtils.getJSON(arrayList));
    }
    public static VXArrayList getHeightPreferences()
    {
        return JSONUtils.getOptionArrayList(loadData(HEIGHT_KEY));
    }
    public static void setHeightPreferences(VXArrayList arrayList)
    {
        saveData(HEIGHT_KEY, JSONUtils.getJSON(arrayList));
    }
    public static VXArrayList getWeightPreferences()
    {
        return JSONUtils.getOptionArrayList(loadData(WEIGHT_KEY));
    }


    public static void setWeightPreferences(VXArrayList arrayList)
    {
        saveData(WEIGHT_KEY, JSONUtils.getJSON(arrayList));
    }
    public static ArrayList getFollowersNick()
    {
        // Parsed with getStringArrayList rather than the option-list parser, so entries come back
        // as plain strings; the blocked-users list is stored in the same form.
        return JSONUtils.getStringArrayList(loadData(FOLLOWERS_NICK));
    }
    public static void setFollowersNick(ArrayList arrayList)
    {
        saveData(FOLLOWERS_NICK, JSONUtils.getJSON(arrayList));
    }

    public static ArrayList getUsuariosBloqeMe()
    {
        return JSONUtils.getStringArrayList(loadData(USUARIOS_BLOQ_ME));
    }
    public static void setUsuariosBloqeMe(ArrayList arrayList)
    {
        saveData(USUARIOS_BLOQ_ME, JSONUtils.getJSON(arrayList));
    }

    public static void addUsuariosBloqMe(String idUserBloq)
    {
        // Loads the full stored list, appends the id only when it is absent, and always writes the
        // list back, so adding the same id twice leaves a single entry.
        ArrayList users = getUsuariosBloqeMe();
        if(!users.contains(idUserBloq))
        {
            users.add(idUserBloq);
        }
        setUsuariosBloqeMe(users);
    }
    public static void removeUsuariosBloqMe(String idUserBloq)
    {
        ArrayList users = getUsuariosBloqeMe();
        if(users.contains(idUserBloq))
        {
            // Uses remove(int) with the index from indexOf, so only the first matching entry goes;
            // for example, with the list [a, b] and id b the index is 1 and [a] is saved back.
            users.remove(users.indexOf(idUserBloq));
        }
        setUsuariosBloqeMe(users);
    }

    public static String getVersionCodePreferences()
    {
        // Passes an empty string as the fallback for an unset key, where most string getters here
        // pass null.
        return loadData(VERSION_CODE_PREFERENCES_KEY, DEFAULT_EMPTY_VALUE);
    }
    public static void setVersionCodePreferences(String version)
    {
        saveData(VERSION_CODE_PREFERENCES_KEY, version);
    }

    public static void setProfile (Chiller profile)
    {
        saveData(PROFILE_PREFERENCES_KEY, JSONUtils.getJSON(profile));
    }
    public static Chiller getProfile()
    {
        // JSONUtils parses the stored JSON back into a Chiller, and the cast narrows getObject's
        // result to that type.
        return (Chiller) JSONUtils.getObject(loadData(PROFILE_PREFERENCES_KEY), Chiller.class);
    }

    public static void setLocationLatitud (double value)
    {
        // Stores the coordinate as Java's string form of the double, so 40.4168 becomes "40.4168".
        // The getter returns that string unparsed through the one-argument loadData, so a caller
        // that needs a number must convert it.
        saveData(LOCATION_LATITUD, String.valueOf(value));
    }
    public static String getLocationLatitud()
    {
        return loadData(LOCATION_LATITUD);
    }

    public static void setLocationLongitud (double value)
    {
        saveData(LOCATION_LONGITUD, String.valueOf(value));
    }
    public static String getLocationLongitud()
    {
        return loadData(LOCATION_LONGITUD);
    }
    public static void setNumNotificationsUnread(int num)
    {
        // The count is kept as text and read back with "0" as the fallback, so a caller that needs
        // an int must parse it; the ticket counter below works the same way.
        saveData(NOTIFICATIONS_UNREAD_NUM, String.valueOf(num));
    }
    public static String getNumNotificationsUnread()
    {
        return loadData(NOTIFICATIONS_UNREAD_NUM, "0");
    }

    public static String getNumNotificationsTicketsUnread()
    {
        return loadData(NOTIFICATIONS_TICKETS_UNREAD_NUM, "0");
    }
    public static void setNumNotificationsTicketsUnread(int num)
    {
        saveData(NOTIFICATIONS_TICKETS_UNREAD_NUM, String.valueOf(num));
    }
    public static VXArrayList<com.e510.chill.model.SelectOption> getChillRecordatorios()
    {
        // Uses the same option-list parser as the preference lists, and the declared return type
        // gives the elements as SelectOption.
        return JSONUtils.getOptionArrayList(loadData(CHILL_RECORDATORIOS));
    }
    public static void setChillRecordatorios(VXArrayList arrayList)
    {
        saveData(CHILL_RECORDATORIOS, JSONUtils.getJSON(arrayList));
    }
    public static String getUserToken()
    {
        // Passes null as the fallback for an unset key; the email, phone and server-supplied text
        // getters below do the same.
        return loadData(USER_TOKEN, null);
    }
    public static void setUserToken(String token)
    {
        saveData(USER_TOKEN, token);
    }
    public static String getUserEmail()
    {
        return loadData(USER_EMAIL, null);
    }
    public static void setUserEmail(String email)
    {
        saveData(USER_EMAIL, email);
    }
    public static String getUserPhone()
    {
        return loadData(USER_PHONE, null);
    }
    public static void setUserPhone(String email)
    {
        saveData(USER_PHONE, email);
    }

    public static String getShareText()
    {
        return loadData(SHARE_TEXT, null);
    }
    public static void setShareText(String txt)
    {
        saveData(SHARE_TEXT, txt);
    }
    public static String getTextCreateChill()
    {
        return loadData(TEXT_CREATE_CHILL, null);
    }
    public static void setTextCreateChill(String txt)
    {
        saveData(TEXT_CREATE_CHILL, txt);
    }
    public static String getTextFotoPerfil()
    {
        return loadData(TEXT_FOTO_PERFIL, null);
    }
    public static void setTextFotoPerfil(String txt)
    {
        saveData(TEXT_FOTO_PERFIL, txt);
    }
    public static String getTextFotosGaleria()
    {
        return loadData(TEXT_FOTOS_GALERIA, null);
    }
    public static void setTextFotosGaleria(String txt)
    {
        saveData(TEXT_FOTOS_GALERIA, txt);
    }
    public static String getMinPrecioParty() { return loadData(MIN_PRECIO_PARTY, null); }
    public static void setMinPrecioParty(String txt)
    {
        saveData(MIN_PRECIO_PARTY, txt);
    }

    public static String getShowAds()
    {
        return loadData(REQUEST_KEY_SHOW_ADS, null);
    }
    public static void setShowAds(String value)
    {
        saveData(REQUEST_KEY_SHOW_ADS, value);
    }

    public static void setSplash(String value)
    {
        saveData(REQUEST_KEY_SPLASH, value);
    }
    public static String getSplash()
    {
        return loadData(REQUEST_KEY_SPLASH, null);
    }
    /**
     * One-line accessors on the same save and load pattern, each with a null fallback.
     */
    public static String getShowNativeAds() { return loadData(REQUEST_KEY_SHOW_NATIVE_ADS, null); }
    public static void setShowNativeAds(String value) { saveData(REQUEST_KEY_SHOW_NATIVE_ADS, value); }
    public static String getAlertUpdateApp() { return loadData(REQUEST_KEY_ALERT_UPDATE_APP, null); }
    public static void setAlertUpdateApp(String value) { saveData(REQUEST_KEY_ALERT_UPDATE_APP, value); }
    public static String getAlertUpdateAppText() { return loadData(REQUEST_KEY_ALERT_UPDATE_APP_TEXT, null); }
    public static void setAlertUpdateAppText(String value) { saveData(REQUEST_KEY_ALERT_UPDATE_APP_TEXT, value); }

    public static String getChillsDescMaxChars()
    {
        return loadData(CHILLS_DESC_MAX_CHARS, null);
    }
    public static void setChillsDescMaxChars(String count)
    {
        saveData(CHILLS_DESC_MAX_CHARS, count);
    }

    public static String getChillSort()
    {
        return loadData(CHILL_SORT, null);
    }
    public static void setChillSort(String count)
    {
        saveData(CHILL_SORT, count);
    }

    public static void cleanGeneralData()
    {
        // Passes null through each setter rather than calling removeData; for the list keys that
        // null goes through JSONUtils.getJSON first. The token, email, phone, profile, location,
        // notification counts, tags, countries, provinces, blocked users, followers list, splash,
        // native-ads and update-alert values, sort and admin gallery are left untouched.
        setUserTypePreferences(null);
        setSexualPreferences(null);
        setSexualChicaPreferences(null);
        setComplexionsPreferences(null);
        setUrbanTribePreferences(null);
        setHeightPreferences(null);
        setWeightPreferences(null);
        setVersionCodePreferences(null);
        setChillRecordatorios(null);
        setShareText(null);
        setMinPrecioParty(null);
        setTextCreateChill(null);
        setTextFotoPerfil(null);
        setTextFotosGaleria(null);
        setShowAds(null);
        setChillsDescMaxChars(null);
    }


    public static void setWelcomeDone()
    {
        // Stored as the string "true" and read with "false" as the fallback, so callers compare
        // strings rather than read a boolean.
        saveData(WELCOME_DONE, "true");
    }
    public static String getWelcomeDone()
    {
        return loadData(WELCOME_DONE, "false");
    }
    public static void subtractFollows()
    {
        // Loads the saved profile, lets Chiller adjust its own follow count, and saves the whole
        // profile back. The loaded object is used without a null check, so a profile must have
        // been stored with setProfile first; the two methods below follow the same sequence.
        Chiller chiller = getProfile();
        chiller.subtractFollows();
        setProfile(chiller);
    }
    public static void sumFollows()
    {
        Chiller chiller = getProfile();
        chiller.sumFollows();
        setProfile(chiller);
    }
    public static void setFollowers(Integer numFollowers)
    {
        Chiller chiller = getProfile();
        // Assigns the field directly instead of calling a Chiller method as the two methods above
        // do, and a null Integer is stored as given.
        chiller.followers = numFollowers;
        setProfile(chiller);
    }
    public static void setChillsTags(VXArrayList arrayList)
    {
        saveData(CHILLS_TAGS, JSONUtils.getJSON(arrayList));
    }
    public static VXArrayList getChillsTags()
    {
        // Parsed with JSONUtils.getChillsTags, a different parser from the option lists above.
        return JSONUtils.getChillsTags(loadData(CHILLS_TAGS));
    }

    public static void setPaises(VXArrayList arrayList)
    {
        saveData(PAISES, JSONUtils.getJSON(arrayList));
    }

    public static VXArrayList<com.e510.chill.model.Paises> getPaises()
    {
        return JSONUtils.getPaises(loadData(PAISES));
    }

    public static void setProvincias(VXArrayList arrayList)
    {
        saveData(PROVINCIAS, JSONUtils.getJSON(arrayList));
    }

    public static VXArrayList<com.e510.chill.model.Provincias> getProvincias()
    {
        return JSONUtils.getProvincias(loadData(PROVINCIAS));
    }

    public static VXArrayList getChillsTagsJustHotTime()
    {
        // Filters the same CHILLS_TAGS entry by type 0, while getChillsTagsParty uses type 1 on
        // that data, so both depend on what setChillsTags last saved.
        return JSONUtils.getChillsTagsByType(0, loadData(CHILLS_TAGS));

    }
    public static VXArrayList getChillsTagsParty()
    {
        return JSONUtils.getChillsTagsByType(1, loadData(CHILLS_TAGS));
    }

    public static void setChillsTitulos(VXArrayList arrayList)
    {
        saveData(CHILLS_TITULOS, JSONUtils.getJSON(arrayList));
    }
    public static VXArrayList getChillsTitulos()
    {
        // Reuses the tag parser for the titles entry, so titles are read as if saved in the same
        // JSON shape as tags.
        return JSONUtils.getChillsTags(loadData(CHILLS_TITULOS));
    }


    public static void setAdminGallery(String content)
    {
        saveData(CAStorage.ADMIN_GALLERY, content);
    }
    public static void removeAdminGallery()
    {
        // Deletes the entry with removeData instead of saving an empty value, so getAdminGallery
        // afterwards receives its "0" fallback.
        removeData(CAStorage.ADMIN_GALLERY);
    }

    public static String getAdminGallery()
    {
        return loadData(CAStorage.ADMIN_GALLERY, "0");
    }
}
