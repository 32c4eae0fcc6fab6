/*
 * Holds one rating entry with the rater's photo and name, a timestamp and a numeric value, and can
 * be sent through a Parcel or Java serialization. getThumbnail derives the reduced image path from
 * foto.
 */
package com.e510.chill.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ChillRating extends BaseDomain implements Serializable, Parcelable {

    public String foto;
    public String nombre;
    public Long fecha;
    public Integer valor;

    public String getThumbnail()
    {
        // Same rule as for comments: "x.jpg" becomes "x.min.jpg", other names get ".min.jpg"
        // appended, and a null foto gives "".
        String thumb = "";
        if (foto != null)
        {
            if (foto.endsWith(".jpg"))
                thumb = foto.replace(".jpg",".min.jpg");
            else
                thumb = foto+".min.jpg";
        }
        return thumb;
    }

    //region Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Reads in the constructor follow this order; fecha and valor use writeValue so a null
        // survives the round trip.
        dest.writeString(this.foto);
        dest.writeString(this.nombre);
        dest.writeValue(this.fecha);
        dest.writeValue(this.valor);
    }

    public ChillRating() {
    }

    protected ChillRating(Parcel in) {
        this.foto = in.readString();
        this.nombre = in.readString();
        this.fecha = (Long) in.readValue(Long.class.getClassLoader());
        this.valor = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<ChillRating> CREATOR = new Parcelable.Creator<ChillRating>() {
        @Override
        public ChillRating createFromParcel(Parcel source) {
            return new ChillRating(source);
        }

        @Override
        public ChillRating[] newArray(int size) {
            return new ChillRating[size];
        }
    };
    //endregion
}
