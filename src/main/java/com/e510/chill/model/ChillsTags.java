/*
 * Describes one tag with a numeric code, a text and two int flags, and can be rebuilt from a
 * Parcel through CREATOR.
 */
package com.e510.chill.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ChillsTags extends BaseDomain implements Serializable, Parcelable {

    /**
     * tipo is compared with these two values; any other number makes both type checks false.
     */
    public static final int TYPE_JUST_HOT_TIME = 0;
    public static final int TYPE_PARTY = 1;

    public String descrip;

    public int codigo, tipo, activoSiempre;

    public static final Creator<ChillsTags> CREATOR = new Creator<ChillsTags>() {
        @Override
        public ChillsTags createFromParcel(Parcel in) {
            return new ChillsTags(in);
        }

        @Override
        public ChillsTags[] newArray(int size) {
            return new ChillsTags[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public ChillsTags() {
        super();
    }

    public boolean isTypeJustTimeHotTime() {
        return TYPE_JUST_HOT_TIME == tipo;
    }

    public boolean isTypeParty() {
        return TYPE_PARTY == tipo;
    }

    /**
     * True only when activoSiempre is exactly 1.
     */
    public boolean isActivoSiempre() {
        return 1 == activoSiempre;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(codigo);
        dest.writeString(descrip);
        dest.writeInt(tipo);
        dest.writeInt(activoSiempre);
    }

    protected ChillsTags(Parcel in) {
        codigo = in.readInt();
        descrip = in.readString();
        tipo = in.readInt();
        activoSiempre = in.readInt();
    }
}
