package com.e510.chill.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Implements Parcelable only, not Serializable like the other models here.
 */
public class Ticket extends BaseDomain implements Parcelable {
	
	public String imgChill;
	public String imgQR;
	public String nick;
	public String title;
	public long date;
	public Double price;
	
	public Ticket() {};
	
    /**
     * Parcelable Ticket Creator
     */
    public static final Creator<Ticket> CREATOR = new Creator<Ticket>() {
        public Ticket createFromParcel(Parcel source) {
            return new Ticket(source);
        }

        public Ticket[] newArray(int size) {
            return new Ticket[size];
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
        dest.writeString(this.imgChill);
        dest.writeString(this.imgQR);
        dest.writeString(this.nick);
        dest.writeString(this.title);
        // date is a primitive long and uses writeLong. price is a nullable Double, so it uses
        // writeValue and can come back as null.
        dest.writeLong(this.date);
        dest.writeValue(this.price);
    }
    
    /**
     * Parcelable constructor
     *
     * @param in Already a created object
     */
    protected Ticket(Parcel in) {
    	// Reads mirror writeToParcel position by position: four strings, then the long date, then
    	// price.
    	this.imgChill = in.readString();
    	this.imgQR = in.readString();
    	this.nick = in.readString();
    	this.title = in.readString();
    	this.date = in.readLong();
    	this.price = (Double) in.readValue(Double.class.getClassLoader());
    }
}
