/*
 * Receives Firebase Cloud Messaging callbacks and turns them into EventBus posts of
 * VXEventResponse objects. A refreshed token is saved in Prefs and then posted with the
 * update-token sender code. An incoming data message is dispatched on its typeMessage field,
 * ALERT_MESSAGE or CHAT_MESSAGE, and goes through the receivedNotification overloads. These parse
 * the optional extras JSON into nested maps and lists with toMap and toList, then post a
 * PushNotification with the message-received sender code. Subscribers on the default bus decide
 * what to do with each post.
 */
package com.e510.libpush;

import com.e510.libutils.domain.PushNotification;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.Prefs;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Prefs key for the most recent token, overwritten on every refresh.
     */
    public static final String PUSH_TOKEN_LAST = "Firebase_PUSH_TOKEN_LAST";


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        LogUtil.logD(TAG, "Refreshed token");
        // The token is saved before the event is posted, so it stays available even if no
        // subscriber is registered on the bus at that moment.
        Prefs.saveData(PUSH_TOKEN_LAST, token);
        // Forward the new registration token so it can be sent to the server.
        sendRegistrationToServer(token);
    }

    /**
     * Posts the raw token string as the object of a VXEventResponse tagged LIB_PUSH_UPDATE_TOKEN;
     * the actual upload is left to whichever subscriber handles that code.
     */
    public void sendRegistrationToServer(String token) {
        VXEventResponse eventResponse = new VXEventResponse(LibPushSenderCode.LIB_PUSH_UPDATE_TOKEN);
        eventResponse.object = token;
        EventBus.getDefault().post(eventResponse);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Any runtime failure while reading a message, such as a missing field, is printed and
        // swallowed here instead of crashing the service.
        try {

            LogUtil.logD(TAG, "From: " + remoteMessage.getFrom());
            if (remoteMessage.getNotification() != null) {
                LogUtil.logE(TAG, "Notification: " + remoteMessage.getNotification());
            }
            if (remoteMessage != null) {
                LogUtil.logE(TAG, "RemoteMessage: " + remoteMessage);
            }
            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {
                LogUtil.logD(TAG, "Message data payload: " + remoteMessage.getData());

                // A data payload without a typeMessage key, or with an unrecognised type, is
                // logged and dropped, as is a message that carries only a notification block.
                if (remoteMessage.getData().containsKey("typeMessage")) {
                    String typeMessage = remoteMessage.getData().get("typeMessage");
                    // An alert needs only content; sound, extras and muroChill may each be null.
                    if (typeMessage.equals("ALERT_MESSAGE")) {
                        String content = remoteMessage.getData().get("content");
                        if (content != null) {
                            String sound = remoteMessage.getData().get("sound");
                            String extras = remoteMessage.getData().get("extras");
                            String muroChill = remoteMessage.getData().get("muroChill");
                            if (muroChill != null) {
                                // Example: muroChill "42" becomes "muroChill:42" and is passed on
                                // in the groupId position.
                                muroChill = "muroChill:".concat(muroChill);
                            }

                            // For alerts the title is always the app name, never a payload field.
                            receivedNotification(content, sound, getString(R.string.app_name), typeMessage, muroChill, extras);
                        }

                    } else if (typeMessage.equals("CHAT_MESSAGE")) {
                        String content = remoteMessage.getData().get("content");
                        String title = remoteMessage.getData().get("title");
                        // A chat message is forwarded only when both content and title are
                        // present; threadId becomes the groupId, and no sound or extras are
                        // passed.
                        if (content != null && title != null) {
                            String threadId = remoteMessage.getData().get("threadId");
                            receivedNotification(content, null, title, typeMessage, threadId);
                        }
                    }
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Shortest overload: it fills in the app name and a null groupId before delegating.
     */
    protected void receivedNotification(String message, String sound, String title) {
        receivedNotification(message, sound, getString(R.string.app_name), title, null);
    }

    /**
     * Delegates with null extras, so the posted PushNotification carries an empty map.
     */
    protected void receivedNotification(String message, String sound, String title, String typeMessage, String groupId) {
        receivedNotification(message, sound, title, typeMessage, groupId, null);
    }

    protected void receivedNotification(String message, String sound, String title, String typeMessage, String groupId, String extras) {
        // Starting from an empty map means that null or malformed extras still yield a non-null
        // map, and the post is not aborted.
        Map<String, Object> extrasMap = new HashMap<>();
        try {
            if (extras != null) {
                extrasMap = toMap(new JSONObject(extras));
            }

        } catch (JSONException e) {
            // On invalid JSON, for example "abc" or "[1,2]", toMap is never assigned, so the error
            // is logged and the notification is still posted with the empty map.
            LogUtil.logE(TAG, "Error: " + e.getMessage(), e);
        }

        PushNotification data = new PushNotification(message, sound, title, typeMessage, groupId, extrasMap);
        VXEventResponse eventResponse = new VXEventResponse(LibPushSenderCode.LIB_PUSH_MESSAGE_RECEIVED);
        eventResponse.object = data;
        EventBus.getDefault().post(eventResponse);
    }


    /**
     * Recursively converts a JSONObject into a HashMap, turning nested objects into maps and
     * arrays into lists; other values, including JSONObject.NULL, are stored exactly as get
     * returns them. Example: {"a":[1,{"b":2}]} becomes a=[1, {b=2}].
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        // A raw iterator is used; the cast to String holds because JSONObject keys are strings.
        Iterator keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = (String) keysItr.next();
            Object value = object.get(key);

            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Mirror of toMap for arrays, which keeps element order and index positions.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }
}
