/*
 * Declares string codes as public static final constants, sorted into sections by the existing
 * comments. Each value spells its constant's name, except NOTIFICATION_SETTINGS_UPDATED, whose
 * value is NOTIFICATION_SETTING_UPDATED. No two values are equal, so the codes stay distinct under
 * equals and can serve together as case labels in a switch on a String. Every field is a
 * compile-time constant, so Java copies its value into each class that reads it, and a changed
 * value reaches those classes only once they are recompiled.
 */
package com.e510.chill.utils;

/**
 * Holds no instance state; the codes are read through the class name, as in SenderCode.LOGIN_USER.
 */
public class SenderCode {

    // Intro
    public static final String LOAD_INIT_DATA = "LOAD_INIT_DATA";
    public static final String FRAGMENT_CREATE_ACCOUNT= "FRAGMENT_CREATE_ACCOUNT";

    // User operations
    public static final String LOGIN_USER = "LOGIN_USER";
    public static final String REGISTER_USER = "REGISTER_USER";
    public static final String UPDATE_DEVICE = "UPDATE_DEVICE";
    public static final String UPDATE_LOCATION = "UPDATE_LOCATION";
    public static final String REGISTER_DEVICE = "REGISTER_DEVICE";
    public static final String CHECK_CLUB_CODE = "CHECK_CLUB_CODE";
    public static final String CHECK_AFFILIATE_CODE = "CHECK_AFFILIATE_CODE";
    public static final String ACTIVATE_ACCOUNT = "ACTIVATE_ACCOUNT";
    /**
     * The value keeps the DESACTIVATE spelling of the name, so any code that compares raw text
     * must use this exact string.
     */
    public static final String DESACTIVATE_ACCOUNT = "DESACTIVATE_ACCOUNT";
    public static final String LOGOUT = "LOGOUT";
    public static final String RECOVERY_PASSWORD = "RECOVERY_PASSWORD";
    /**
     * From here to PAY_CHILL_DETAIL the codes come in LIST and DETAIL pairs whose values differ
     * only in that suffix; each is its own code, so handling CANCEL_REQUEST_LIST does not cover
     * CANCEL_REQUEST_DETAIL.
     */
    public static final String CANCEL_REQUEST_LIST = "CANCEL_REQUEST_LIST";
    public static final String CANCEL_REQUEST_DETAIL = "CANCEL_REQUEST_DETAIL";
    public static final String ACCEPT_REQUEST_LIST = "ACCEPT_REQUEST_LIST";
    public static final String ACCEPT_REQUEST_DETAIL = "ACCEPT_REQUEST_DETAIL";
    public static final String CANCEL_ASSISTANCE_LIST = "CANCEL_ASSISTANCE_LIST";
    public static final String CANCEL_ASSISTANCE_DETAIL = "CANCEL_ASSISTANCE_DETAIL";
    public static final String I_WANT_GO_LIST = "I_WANT_GO_LIST";
    public static final String I_WANT_GO_DETAIL = "I_WANT_GO_DETAIL";
    public static final String CANCEL_I_WANT_GO_LIST = "CANCEL_I_WANT_GO_LIST";
    public static final String CANCEL_I_WANT_GO_DETAIL = "CANCEL_I_WANT_GO_DETAIL";
    public static final String PAY_CHILL_LIST = "PAY_CHILL_LIST";
    public static final String PAY_CHILL_DETAIL = "PAY_CHILL_DETAIL";
    public static final String GALLERY_REQUEST = "GALLERY_REQUEST";
    public static final String DENY_ACCESS_GALLERY = "DENY_ACCESS_GALLERY";
    public static final String SET_PROFILE_VISIT = "SET_PROFILE_VISIT";

    /**
     * Still under User operations: the blank line above starts no new group, and this code is a
     * separate value from DENY_ACCESS_GALLERY.
     */
    public static final String ACCEPT_ACCESS_GALLERY = "ACCEPT_ACCESS_GALLERY";

    // Profile operations
    public static final String GET_CHILLS = "GET_CHILLS";

    // Settings operations
    public static final String GET_QR_TICKET = "GET_QR_TICKET";
    /**
     * PAY_SAVE through PAY_FINISHED_KO share the PAY_ prefix with PAY_CHILL_LIST and
     * PAY_CHILL_DETAIL, yet all six values differ, and a prefix test on PAY_ would match all of
     * them together.
     */
    public static final String PAY_SAVE = "PAY_SAVE";
    public static final String PAY_GET_PARAMS = "PAY_GET_PARAMS";
    public static final String PAY_FINISHED_OK = "PAY_FINISHED_OK";
    public static final String PAY_FINISHED_KO = "PAY_FINISHED_KO";
    public static final String NOTIFICATION_SETTINGS = "NOTIFICATION_SETTINGS";
    /**
     * The value is NOTIFICATION_SETTING_UPDATED, without the S that the constant's name has, so
     * text built or compared by hand must use the value, not the name.
     */
    public static final String NOTIFICATION_SETTINGS_UPDATED = "NOTIFICATION_SETTING_UPDATED";
    public static final String NOTIFICATION_UPDATED_NUM_NOTIF = "NOTIFICATION_UPDATED_NUM_NOTIF";

    public static final String GET_SUBSCRIPTIONS_PRICE = "GET_SUBSCRIPTIONS_PRICE";
    public static final String SAVE_RECEIPT_DATA = "SAVE_RECEIPT_DATA";
    public static final String GET_USER_PHOTOS = "GET_USER_PHOTOS";
    /**
     * GET_USERS_BLOQ, BLOQ_USER and UNBLOQ_USER use BLOQ in name and value;
     * UPDATE_CHILLERS_BLOCKED further down is a different code with its own value.
     */
    public static final String GET_USERS_BLOQ = "GET_USERS_BLOQ";
    public static final String BLOQ_USER = "BLOQ_USER";
    public static final String UNBLOQ_USER = "UNBLOQ_USER";
    public static final String GET_PROFILE_VISITS = "GET_PROFILE_VISITS";

    public static final String DELETE_USER_PHOTOS = "DELETE_USER_PHOTOS";

    public static final String ADMIN_DELETE_USER_PHOTOS = "ADMIN_DELETE_USER_PHOTOS";

    public static final String UPLOAD_PHOTO = "UPLOAD_PHOTO";
    public static final String UPLOAD_VIDEO = "UPLOAD_VIDEO";
    public static final String DELETE_ACCOUNT = "DELETE_ACCOUNT";

    // Chillers actions
    public static final String GET_MY_CHILLS = "GET_MY_CHILLS";
    public static final String GET_CHILL_RATING = "GET_CHILL_RATING";
    public static final String GET_GALLERY_REQUESTS = "GET_GALLERY_REQUESTS";
    public static final String GET_EPHEMERAL = "GET_EPHEMERAL";
    /**
     * GET_CHILL is a prefix of GET_CHILLS, GET_CHILL_RATING, GET_CHILL_MURO, GET_CHILLER,
     * GET_CHILLERS and GET_CHILLER_SUPPORT, so only exact equality tells these codes apart; a
     * startsWith test on GET_CHILL would match all of them.
     */
    public static final String GET_CHILL = "GET_CHILL";
    public static final String GET_CHILL_MURO = "GET_CHILL_MURO";
    public static final String SET_CHILL_MURO_TEXT = "SET_CHILL_MURO_TEXT";
    public static final String GET_FOLLOWERS = "GET_FOLLOWERS";
    public static final String GET_FOLLOWINGS = "GET_FOLLOWINGS";

    /**
     * LIKE_CHILLER and UNLIKE_CHILLER are separate values from LIKE_CHILL and UNLIKE_CHILL further
     * down and from UNLIKE_CHILLER_FROM_FOLLOWS.
     */
    public static final String LIKE_CHILLER = "LIKE_CHILLER";
    public static final String UNLIKE_CHILLER = "UNLIKE_CHILLER";
    public static final String FOLLOWS_UPDATE_NUM = "FOLLOWS_UPDATE_NUM";
    public static final String FOLLOWERS_UPDATE_NUM = "FOLLOWERS_UPDATE_NUM";
    public static final String UNLIKE_CHILLER_FROM_FOLLOWS = "UNLIKE_CHILLER_FROM_FOLLOWS";
    public static final String GET_NOTIFICATIONS = "GET_NOTIFICATIONS";
    public static final String DELETE_NOTIFICATION = "DELETE_NOTIFICATION";
    public static final String DELETE_ALL_NOTIFICATION = "DELETE_ALL_NOTIFICATION";
    public static final String PROCESS_NOTIFICATION = "PROCESS_NOTIFICATION";
    /**
     * NOTIFICATION_READ is a prefix of NOTIFICATION_READ_ALL, so the two are told apart only by
     * exact comparison.
     */
    public static final String NOTIFICATION_READ_ALL = "NOTIFICATION_READ_ALL";
    public static final String NOTIFICATION_READ = "NOTIFICATION_READ";

    public static final String SET_PHOTO_COMMENT = "SET_PHOTO_COMMENT";
    public static final String GET_PHOTO_COMMENTS = "GET_PHOTO_COMMENTS";

    public static final String GET_USER_LIKES = "GET_USER_LIKES";
    public static final String GET_USER_COMMENTS = "GET_USER_COMMENTS";

    public static final String GET_PHOTOCALL = "GET_PHOTOCALL";

    public static final String UPDATE_VIEW_FOLLOWS = "UPDATE_VIEW_FOLLOWS";

    public static final String DELETE_CHILL_MURO_TEXT = "DELETE_CHILL_MURO_TEXT";
    public static final String NOTIFICATION_NOT_IS_ADMIN = "NOTIFICATION_NOT_IS_ADMIN";
    public static final String NOTIFICATION_IS_ADMIN = "NOTIFICATION_IS_ADMIN";
    public static final String REFRESH_GALLERY_NUMBER_OF_PHOTOS = "REFRESH_GALLERY_NUMBER_OF_PHOTOS";
    public static final String CHANGE_PASSWORD = "CHANGE_PASSWORD";
    public static final String SET_USER_COMMENT = "SET_USER_COMMENT";
    public static final String TOGGLE_USER_PHOTO_SEGMENT = "TOGGLE_USER_PHOTO_SEGMENT";
    public static final String LIKE_UNLIKE_PHOTOS_GALLERY = "LIKE_UNLIKE_PHOTOS_GALLERY";
    public static final String REFRESH_STATUS_DETAIL_CHILL = "REFRESH_STATUS_DETAIL_CHILL";
    public static final String CREATE_EDIT_CHILL = "CREATE_EDIT_CHILL";
    public static final String GET_CHILLERS = "GET_CHILLERS";
    public static final String SEND_CHILL_DIFUSION = "SEND_CHILL_DIFUSION";
    public static final String SHARE_CHILL = "SHARE_CHILL";
    public static final String GET_CHILLER_SUPPORT = "GET_CHILLER_SUPPORT";
    public static final String GET_CHILLER = "GET_CHILLER";
    public static final String GET_ADDRESS = "GET_ADDRESS";
    public static final String SAVE_CHILL_RATING = "SAVE_CHILL_RATING";
    public static final String DELETE_CHILL = "DELETE_CHILL";
    public static final String REFRESH_CHILL_LIST = "REFRESH_CHILL_LIST";
    public static final String LIKE_CHILL = "LIKE_CHILL";
    public static final String UNLIKE_CHILL = "UNLIKE_CHILL";
    public static final String CHECK_QR_TICKET = "CHECK_QR_TICKET";
    /**
     * The two USUARIO codes are distinct values that both end in COMENTARIO_DELETED, so only a
     * full comparison separates them.
     */
    public static final String USUARIO_COMENTARIO_DELETED = "USUARIO_COMENTARIO_DELETED";
    public static final String USUARIO_FOTO_COMENTARIO_DELETED = "USUARIO_FOTO_COMENTARIO_DELETED";
    public static final String UPDATE_CHILLERS = "UPDATE_CHILLERS";
    public static final String UPDATE_MY_CHILLS = "UPDATE_MY_CHILLS";
    public static final String UPDATE_CHILL_LIST_VIEW = "UPDATE_CHILL_LIST_VIEW"; // NOT CHILL VIEW
    public static final String UPDATE_DETAIL_CHILLER_VIEW = "UPDATE_DETAIL_CHILLER_VIEW";
    public static final String UPDATE_DETAIL_CHILL_VALUATION = "UPDATE_DETAIL_CHILL_VALUATION";
    /**
     * UPDATE_DETAIL_CHILL_VIEW is a prefix of UPDATE_DETAIL_CHILL_VIEW_WITHOUT_CHILL on the next
     * line, so the two match each other only under a prefix test, never under equals.
     */
    public static final String UPDATE_DETAIL_CHILL_VIEW = "UPDATE_DETAIL_CHILL_VIEW";
    public static final String UPDATE_DETAIL_CHILL_VIEW_WITHOUT_CHILL = "UPDATE_DETAIL_CHILL_VIEW_WITHOUT_CHILL";
    /**
     * UPDATE_CHILLERS_BLOCKED and UPDATE_CHILLERS_INVITED both start with UPDATE_CHILLERS, defined
     * above as its own value, so a prefix test on that code would also match these two.
     */
    public static final String UPDATE_CHILLERS_BLOCKED = "UPDATE_CHILLERS_BLOCKED";
    public static final String UPDATE_CHILLERS_INVITED = "UPDATE_CHILLERS_INVITED";
}
