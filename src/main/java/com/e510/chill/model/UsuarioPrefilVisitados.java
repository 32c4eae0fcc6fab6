package com.e510.chill.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * UsuarioPrefilVisitados Class
 *
 */
public class UsuarioPrefilVisitados extends BaseDomain implements Serializable, Parcelable {
    
	private static final long serialVersionUID = 7669937615675064159L;
	
	public String foto, nick, verificadoSubscripcion;
	public Long fecha;
	
	/**
	 * Return the thumbnail (if needed) of the photo
	 */
	public String getThumbnail(){
		// Example: "p.jpg" gives "p.min.jpg", "p" gives "p.min.jpg", and null gives "". Every
		// ".jpg" in the string is replaced, not just the suffix.
		if(foto!=null)
			return foto.endsWith(".jpg")?foto.replace(".jpg", ".min.jpg"):foto+".min.jpg";
		else
			return "";
	}
	
    /**
     * Return true if is premium
     */
    public boolean isPremium(){
    	// Premium only when verificadoSubscripcion is exactly "2"; null or any other text is
    	// false.
    	return verificadoSubscripcion!=null&&"2".equals(verificadoSubscripcion)?true:false;
    }
    
    /**
     * Parcelable UsuarioPrefilVisitados Creator
     */
    public static final Creator<UsuarioPrefilVisitados> CREATOR = new Creator<UsuarioPrefilVisitados>() {
        @Override
        public UsuarioPrefilVisitados createFromParcel(Parcel source) {
            return new UsuarioPrefilVisitados(source);
        }

        @Override
        public UsuarioPrefilVisitados[] newArray(int size) {
            return new UsuarioPrefilVisitados[size];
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
        // Written as foto, nick, fecha, verificadoSubscripcion. The constructor reads by position
        // in this order. fecha uses writeValue so a null date round-trips.
        dest.writeString(this.foto);
        dest.writeString(this.nick);
        dest.writeValue(this.fecha);
        dest.writeString(this.verificadoSubscripcion);
    }

    /**
     * Empty Constructor
     */
    public UsuarioPrefilVisitados() {
    }

    /**
     * Constructor for Parcelable object
     */
    protected UsuarioPrefilVisitados(Parcel in) {

        this.foto = in.readString();
        this.nick = in.readString();
        // readValue returns null when fecha was written as null.
        this.fecha = (Long) in.readValue(Long.class.getClassLoader());
        this.verificadoSubscripcion = in.readString();

    }

}
