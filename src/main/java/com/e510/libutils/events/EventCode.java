/*
 * Event codes for permission grants or cancellation, user logout, location updates and like
 * updates.
 */
package com.e510.libutils.events;

public enum  EventCode {
    PERMISSION_LOCATION_GRANTED,
    PERMISSION_CAMERA_GRANTED,
    PERMISSION_WRITE_GRANTED,
    PERMISSION_CANCELLED,
    PERMISSION_READ_MEDIA_IMAGES_GRANTED,
    PERMISSION_READ_MEDIA_VIDEOS_GRANTED,
    USER_LOGOUT,
    LOCATION_UPDATED,
    LIKE_UPDATE
}
