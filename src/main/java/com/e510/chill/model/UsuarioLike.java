package com.e510.chill.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * UsuarioLike Class
 *
 */
public class UsuarioLike extends BaseDomain implements Serializable, Parcelable {
       
	public String foto, nick, verificadoSubscripcion;
	public Long fecha;
	
	/**
	 * Return the thumbnail (if needed) of the photo
	 */
	public String getThumbnail(){
		// Example: "a.jpg" becomes "a.min.jpg", "a.png" becomes "a.png.min.jpg", and a null foto
		// gives "". replace changes every ".jpg" in the string, not only the ending.
		if(foto!=null)
			return foto.endsWith(".jpg")?foto.replace(".jpg", ".min.jpg"):foto+".min.jpg";
		else
			return "";
	}
	
    /**
     * Return true if is premium
     */
    public boolean isPremium(){
    	// True only for the exact string "2"; null, "1" or "02" give false.
    	return verificadoSubscripcion!=null&&"2".equals(verificadoSubscripcion)?true:false;
    }
    
    /**
     * Parcelable UsuarioLike Creator
     */
    public static final Creator<UsuarioLike> CREATOR = new Creator<UsuarioLike>() {
        @Override
        public UsuarioLike createFromParcel(Parcel source) {
            return new UsuarioLike(source);
        }

        @Override
        public UsuarioLike[] newArray(int size) {
            return new UsuarioLike[size];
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
        // fecha is a nullable Long, so it goes through writeValue. The constructor reads these
        // four values in this same order.
        dest.writeString(this.foto);
        dest.writeString(this.nick);
        dest.writeValue(this.fecha);
        dest.writeString(this.verificadoSubscripcion);
    }

    /**
     * Empty Constructor
     */
    public UsuarioLike() {
    }

    /**
     * Constructor for Parcelable object
     */
    protected UsuarioLike(Parcel in) {

        this.foto = in.readString();
        this.nick = in.readString();
        this.fecha = (Long) in.readValue(Long.class.getClassLoader());
        this.verificadoSubscripcion = in.readString();

    }

}
