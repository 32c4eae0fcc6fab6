/*
 * Pairs a notification id with an int switch, where the constants give 0 for disabled and 1 for
 * enabled, and carries both through a Parcel.
 */
package com.e510.chill.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationSetting extends BaseDomain implements Parcelable {

    public static final int NOTIFICATION_SETTING_DISABLED = 0;
    public static final int NOTIFICATION_SETTING_ENABLED = 1;

    public String idNotification;
    /**
     * A plain int, so values other than the two constants are stored as is; a new instance starts
     * at 0, which equals NOTIFICATION_SETTING_DISABLED.
     */
    public int enabled;

    public static final Creator<NotificationSetting> CREATOR = new Creator<NotificationSetting>() {
        @Override
        public NotificationSetting createFromParcel(Parcel in) {
            return new NotificationSetting(in);
        }

        @Override
        public NotificationSetting[] newArray(int size) {
            return new NotificationSetting[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public NotificationSetting() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as idNotification then enabled, the order the Parcel constructor reads them in.
        dest.writeString(idNotification);
        dest.writeInt(enabled);
    }

    protected NotificationSetting(Parcel in) {
        idNotification = in.readString();
        enabled = in.readInt();
    }
}
