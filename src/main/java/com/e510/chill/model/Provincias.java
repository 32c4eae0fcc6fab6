package com.e510.chill.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Provincias Class.<br/>
 * Class belongs to API POJO. Use the right name type to avoid issues while integrating.<br/>
 *
 */
public class Provincias extends BaseDomain implements Serializable,
		Parcelable {
	
	private static final long serialVersionUID = 6608369807895592008L;
	
	public Integer idProvincia,idPais;
	public String nombre;
	
    /**
     * Parcelable Provincias Creator
     */
    public static final Creator<Provincias> CREATOR = new Creator<Provincias>() {
        public Provincias createFromParcel(Parcel source) {
            return new Provincias(source);
        }

        public Provincias[] newArray(int size) {
            return new Provincias[size];
        }
    };

    /**
     * Describe the kinds of special objects contained in this Parcelable's marshaled representation.
     *
     * @return int a bitmask indicating the set of special object types marshaled by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be 0 or {@link Parcelable#PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // idPais is written after nombre, not next to idProvincia. What matters is that the
        // constructor uses this same order (idProvincia, nombre, idPais), not the order the fields
        // are declared in.
        dest.writeValue(this.idProvincia);
        dest.writeString(this.nombre);
        dest.writeValue(this.idPais);

    }

    /**
     * Basic constructor
     * Default
     */
    public Provincias() {
    }

    /**
     * Parcelable constructor
     *
     * @param in Already a created object
     */
    protected Provincias(Parcel in) {

        // Both ids are boxed Integers and may be null. readValue keeps that null, which readInt
        // would not.
        this.idProvincia = (Integer) in.readValue(Integer.class.getClassLoader());
        this.nombre = in.readString();
        this.idPais = (Integer) in.readValue(Integer.class.getClassLoader());

    }

}
