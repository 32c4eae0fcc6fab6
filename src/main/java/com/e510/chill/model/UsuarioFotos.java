package com.e510.chill.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * UsuarioFotos Class
 *
 */
public class UsuarioFotos extends BaseDomain implements Parcelable, Serializable {
    
	private static final long serialVersionUID = 1765143514276951715L;
	
	public Integer idUsuariosFoto;
    public String foto,nick;
    public int likes, isLike, publica, comentarios, verificadoSubscripcion;
    public Long fecha;
       
    /**
     * Return true if is public
     */
    public boolean isPublic(){
    	// Only the value 1 counts as public; 0 or any other number gives false.
    	return this.publica==1?true:false;
    }
    
    /**
     * Return true if is premium
     */
    public boolean isPremium(){
    	// Only a verificadoSubscripcion of exactly 2 counts as premium; any other value, including
    	// 1, gives false.
    	return this.verificadoSubscripcion==2?true:false;
    }

    /**
     * Parcelable UsuarioFotos Creator
     */
    public static final Creator<UsuarioFotos> CREATOR = new Creator<UsuarioFotos>() {
        @Override
        public UsuarioFotos createFromParcel(Parcel source) {
            return new UsuarioFotos(source);
        }

        @Override
        public UsuarioFotos[] newArray(int size) {
            return new UsuarioFotos[size];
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

        // Order is idUsuariosFoto, foto, nick, likes, isLike, publica, comentarios, fecha,
        // verificadoSubscripcion. The constructor reads in the same order, and fecha, written with
        // writeValue, must be read with readValue there.
        dest.writeValue(this.idUsuariosFoto);
        dest.writeString(this.foto);
        dest.writeString(this.nick);
        dest.writeInt(this.likes);
        dest.writeInt(this.isLike);
        dest.writeInt(this.publica);
        dest.writeInt(this.comentarios);
        dest.writeValue(this.fecha);
        dest.writeInt(this.verificadoSubscripcion);

    }

    /**
     * Empty Constructor
     */
    public UsuarioFotos() {
    }

    /**
     * Constructor for Parcelable object
     */
    protected UsuarioFotos(Parcel in) {

        this.idUsuariosFoto = (Integer) in.readValue(Integer.class.getClassLoader());
        this.foto = in.readString();
        this.nick = in.readString();
        this.likes = in.readInt();
        this.isLike = in.readInt();
        this.publica = in.readInt();
        this.comentarios = in.readInt();
        this.fecha = (Long) in.readValue(Long.class.getClassLoader());
        this.verificadoSubscripcion = in.readInt();

    }

}
