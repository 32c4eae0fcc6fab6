package com.e510.chill.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.e510.libutils.utils.LogUtil;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SelectOption Class<br>
 * Option Class for SelectRow Class<br>
 *
 */
public class SelectOption extends BaseDomain implements Serializable,
		Parcelable {
	
	private static final String TAG = LogUtil.makeLogTag(SelectOption.class);
	
	public String codigo,descrip;

	public SelectOption(String codigo,String descrip) {
		this.codigo = codigo;
		this.descrip = descrip;
	}
	
    /**
     * Parcelable SelectOption Creator
     */
    public static final Creator<SelectOption> CREATOR = new Creator<SelectOption>() {
        public SelectOption createFromParcel(Parcel source) {
            return new SelectOption(source);
        }

        public SelectOption[] newArray(int size) {
            return new SelectOption[size];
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
     * @param flags Additional flags about how the object should be written. May be 0 or {@link android.os.Parcelable#PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    	// Order is codigo then descrip, matched by the Parcel constructor.
    	dest.writeString(this.codigo);
        dest.writeString(this.descrip);

    }

    /**
     * Basic constructor
     * Default
     */
    public SelectOption() {
    }

    /**
     * Parcelable constructor
     *
     * @param in Already a created object
     */
    protected SelectOption(Parcel in) {

    	this.codigo = in.readString();
    	this.descrip = in.readString();
    }
    
    /**
     * Method to get a SelectOption from a json object
     */
    @Override
    public BaseDomain initWithDictionary(JSONObject json) {
		
		// A null json leaves the object unchanged and still returns it. Only the keys "codigo" and
		// "descrip" are passed to MapValue; every other key is ignored.
		if (json != null){
			Iterator<String> iterator = json.keys();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				if (key.equals("codigo") || key.equals("descrip")){
					try{
						// A JSONException on one key is logged and skipped, so the remaining keys
						// are still read.
						MapValue(key, json.get(key));
					}catch(JSONException e){
						LogUtil.logE(TAG, "initWithDictionary: " + e.getMessage(), e);
					}
				}
			}
		}
	
		// Returns this, so the call can be chained onto a constructor.
		return this;
	}
    

}
