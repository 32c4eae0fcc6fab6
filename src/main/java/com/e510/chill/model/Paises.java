package com.e510.chill.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Paises Class.<br/>
 * Class belongs to API POJO. Use the right name type to avoid issues while integrating.<br/>
 *
 */
public class Paises extends BaseDomain implements Serializable,
		Parcelable {
	
	private static final long serialVersionUID = -7354619951436827724L;
	
	public Integer idPais;
	public String name,iso;
	
    /**
     * Parcelable Paises Creator
     */
    public static final Creator<Paises> CREATOR = new Creator<Paises>() {
        public Paises createFromParcel(Parcel source) {
            return new Paises(source);
        }

        public Paises[] newArray(int size) {
            return new Paises[size];
        }
    };

    /**
     * Describe the kinds of special objects contained in this Parcelable's marshaled representation.
     *
     * @return int a bitmask indicating the set of special object types marshaled by the Parcelable.
     */
    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be 0 or {@link android.os.Parcelable#PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Fields go into the Parcel in the order idPais, name, iso. The Parcel constructor reads
        // them back by position in that same order, so a reorder on one side shifts values into
        // the wrong fields.
        dest.writeValue(this.idPais);
        dest.writeString(this.name);
        dest.writeString(this.iso);

    }

    /**
     * Basic constructor
     * Default
     */
    public Paises() {
    }

    /**
     * Parcelable constructor
     *
     * @param in Already a created object
     */
    protected Paises(Parcel in) {

        // readValue pairs with writeValue, which records the type with the value, so a null idPais
        // comes back as null instead of failing on unboxing.
        this.idPais = (Integer) in.readValue(Integer.class.getClassLoader());
        this.name = in.readString();
        this.iso = in.readString();

    }

}
