/*
 * Collects app-wide values: fixed separators, unit labels, preference and device-info keys and
 * numeric codes as static fields. It also holds one lazily created instance whose fields carry
 * server URLs and account values. init fills that instance from a base URL, the awsUrl argument,
 * an email and two admin values, deriving page and folder URLs by concatenation. Those instance
 * fields are null until init has run, and init assigns no GOOGLE_KEY_* field. Several static
 * fields are not final and can be reassigned at runtime.
 */
package com.e510.chill.utils;

public class Constants {
    public static final String AT = "@";

    public static final String SLASH = "/";

    public static final String POINT = ".";

    public static final String HASH = "#";

    public static final String COLON = ":";

    public static final String COMA = ",";

    public static String SPACE = " ";

    public static final String EMPTY_TEXT = "";

    public static final int LIKE = 1;

    public static final int UNLIKE = 0;

    public static final String FIRST_STRING_TO_REPLACE = "%1";

    public static final String SECOND_STRING_TO_REPLACE = "%2";

    /**
     * Sort options are paired by name: id "1" goes with "fecha" and id "2" goes with "distancia".
     */
    public static final String ID_CHILL_SORT_BY_DATE = "1";

    public static final String ID_CHILL_SORT_BY_DISTANCE = "2";

    public static final String CHILL_SORT_BY_DATE = "fecha";

    public static final String CHILL_SORT_BY_DISTANCE = "distancia";

    public static final String KM = "km";

    public static final String METERS = "m";

    public static final String ON_MESSAGE_EVENT = "onMessageEvent: ";

    public static String WEIGHT_UNIT_OF_MEASUREMENT = "Kg";

    public static String HEIGHT_UNIT_OF_MEASUREMENT = "cm";

    public static final String VALORATION_FINAL_VALUE_TEXT = "/5";

    public static String PLUS = "+";

    public static final String EVENT_RESPONSE_NULL = "onMessageEvent: eventresponse == null";

    public static final String COIN = "\u20ac";

    /**
     * Created on the first getInstance call and reused afterwards, so init and every reader work
     * on the same fields.
     */
    private static Constants INSTANCE = null;

    public String API_BASE_URL;

    public String API_AWS_URL;

    public String API_AWS_URL_AVATAR;

    public String API_AWS_URL_CHILL;

    public String API_AWS_URL_GALLERY;

    public String API_AWS_URL_SPLASH;

    public String API_AWS_URL_TICKET;

    public String URL_PRIVACY_CHILLAPP;

    public String URL_TERMS_CHILLAPP;

    public String URL_TERMS_CLUB_CHILLAPP;

    public String URL_ADMINISTER_CHILLAPP;

    public String URL_AFFILIATE_BALANCE;

    public String URL_PAYMENTS_CHILLAPP;

    public String EMAIL_INFO_CHILL;

    public String GOOGLE_KEY_PLACES;

    public String GOOGLE_KEY_ADS;

    public String CHILLAPP_ADMIN;

    public String CHILLAPP_ADMIN_CHILLER;

    public String GOOGLE_KEY_ADS_BANNER;

    public String GOOGLE_KEY_ADS_NATIVE_AD;

    public String GOOGLE_KEY_ADS_INTERSTITIAL;

    public static String PROFILE_EDIT_TAG = "EditProfile";

    public static boolean PROFILE_EDIT = true;

    public static final String APP_OPEN_FROM_NOTIFICATION = "APP_OPEN_FROM_NOTIFICATION";

    //DEVICE INFO KEYS
    public static final String DEVICE_ID = "device_id";

    public static final String DEVICE_OS = "os_device";

    public static final String DEVICE_VERSION = "app_version_device";

    public static final String DEVICE_MODEL = "model_device";

    public static final String DEVICE_LOCALE = "locale_device";

    public static final String DEVICE_UNIQUE_ID = "unique_id";

    public static final String DEVICE_BUILD = "build";

    //UPDATE PUSH TOKEN PREFERENCES
    public static final String PUSH_TOKEN_CONFIRMED = "push_token_confirmed";

    public static final String PUSH_TOKEN_LAST = "push_token_last";

    public static final String CREATE_PROFILE = "create_profile";

    //GENDERS
    public static int SEX_MALE = 1;

    public static int SEX_FEMALE = 2;

    public static int SEX_COUPLE = 3;

    public static int SEX_CLUB = 4;

    public static int SEX_PARTNER = 5;

    //Fragment positions
    public static int FOLLOWERS_FRAGMENT = 1;

    public static int FOLLOWS_FRAGMENT = 0;

    public static int GUEST_MY_CHILLS_FRAGMENT = 1;

    public static int HOST_MY_CHILLS_FRAGMENT = 0;

    public static int GALLERY_REQUEST_SENDED = 0;

    public static int GALLERY_PERMISSIONS_ALLOWED_FRAGMENT = 0;

    public static int GALLERY_PERMISSIONS_REJECTED_FRAGMENT = 1;

    //Gallery request status
    public static int GALLERY_APPROVED = 1;

    public static int GALLERY_DENIED = 2;

    //MAX CHILLERS CAN INVITE IN CHILLS
    public static int MAX_CHILLERS_CAN_INVITE = 3;

    public static Constants getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new Constants();
        }
        return INSTANCE;
    }


    /**
     * Paths are appended with no separator. The baseUrl paths start without a slash, so baseUrl
     * must supply its own trailing one, while the awsUrl paths begin with a slash. Calling init
     * again overwrites every field it sets.
     */
    public static void init(String baseUrl, String awsUrl, String emailInfo, String admin, String adminChiller) {
        getInstance().API_BASE_URL = baseUrl;
        getInstance().API_AWS_URL = awsUrl;
        getInstance().EMAIL_INFO_CHILL = emailInfo;

        getInstance().URL_PRIVACY_CHILLAPP = baseUrl + "open/privacy";
        getInstance().URL_TERMS_CHILLAPP = baseUrl + "open/terms";
        getInstance().URL_TERMS_CLUB_CHILLAPP = baseUrl + "open/clubTerms";
        getInstance().URL_ADMINISTER_CHILLAPP = baseUrl + "validarPerfiles";
        getInstance().URL_PAYMENTS_CHILLAPP = baseUrl + "open/micuenta";
        getInstance().URL_AFFILIATE_BALANCE = baseUrl + "open/micodigo";

        getInstance().API_AWS_URL_AVATAR = awsUrl + "/avatar/";
        getInstance().API_AWS_URL_CHILL = awsUrl + "/chill/";
        getInstance().API_AWS_URL_GALLERY = awsUrl + "/gallery/";
        getInstance().API_AWS_URL_TICKET = awsUrl + "/ticket/";
        getInstance().API_AWS_URL_SPLASH = awsUrl + "/splash/";
        getInstance().CHILLAPP_ADMIN = admin;
        getInstance().CHILLAPP_ADMIN_CHILLER = adminChiller;

    }
}
