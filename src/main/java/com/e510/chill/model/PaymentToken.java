package com.e510.chill.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PaymentToken extends BaseDomain implements Serializable, Parcelable {
	
	public String token,tokenST,publicKeyST;
	
    /**
     * Parcelable PaymentToken Creator
     */
    public static final Creator<PaymentToken> CREATOR = new Creator<PaymentToken>() {
        public PaymentToken createFromParcel(Parcel source) {
            return new PaymentToken(source);
        }

        public PaymentToken[] newArray(int size) {
            return new PaymentToken[size];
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

        // The three strings are stored by position with no names. The constructor reads them in
        // this order, so any change here must be mirrored there.
        dest.writeString(this.token);
        dest.writeString(this.tokenST);
        dest.writeString(this.publicKeyST);

    }

    /**
     * Basic constructor
     * Default
     */
    public PaymentToken() {
    }

    /**
     * Parcelable constructor
     *
     * @param in Already a created object
     */
    protected PaymentToken(Parcel in) {

    	// writeString and readString carry null, so an unset token, tokenST or publicKeyST comes
    	// back as null.
    	this.token = in.readString();
    	this.tokenST = in.readString();
    	this.publicKeyST = in.readString();

    }

}
