package com.e510.chill.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Usuarios Comentario Class<br/>
 * Class belongs to API POJO. Use the right name type to avoid issues while integrating.<br/>
 *
 */
public class UsuariosComentario extends BaseDomain implements
        Serializable, Parcelable {
    
	private static final long serialVersionUID = 7669937615675064159L;
	
    public String foto, nick, verificadoSubscripcion;
    public Long fecha;
    public int idComentario;
    public String valor;
    
	/**
	 * Return the thumbnail (if needed) of the photo
	 */
	public String getThumbnail(){
		// Example: "c.jpg" gives "c.min.jpg", "c.gif" gives "c.gif.min.jpg", and null gives "".
		// replace acts on every ".jpg" occurrence in foto.
		if(foto!=null)
			return foto.endsWith(".jpg")?foto.replace(".jpg", ".min.jpg"):foto+".min.jpg";
		else
			return "";
	}
	
	/**
     * Return true if is premium
     */
    public boolean isPremium(){
    	// Premium only for the exact string "2"; null or any other value is false.
    	return verificadoSubscripcion!=null&&"2".equals(verificadoSubscripcion)?true:false;
    }
    
    /**
     * Parcelable UsuariosComentario Creator
     */
    public static final Creator<UsuariosComentario> CREATOR = new Creator<UsuariosComentario>() {
        public UsuariosComentario createFromParcel(Parcel source) {
            return new UsuariosComentario(source);
        }

        public UsuariosComentario[] newArray(int size) {
            return new UsuariosComentario[size];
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

        // Order is foto, nick, fecha, valor, idComentario, verificadoSubscripcion. The constructor reads by position, so
        // both lists must stay identical. fecha goes through writeValue so null survives.
        dest.writeString(this.foto);
        dest.writeString(this.nick);
        dest.writeValue(this.fecha);
        dest.writeString(this.valor);
        dest.writeInt(this.idComentario);
        dest.writeString(this.verificadoSubscripcion);

    }

    /**
     * Basic constructor
     * Default
     */
    public UsuariosComentario() {
    }

    /**
     * Parcelable constructor
     *
     * @param in Already a created object
     */
    protected UsuariosComentario(Parcel in) {

        this.foto = in.readString();
        this.nick = in.readString();
        this.fecha = (Long) in.readValue(Long.class.getClassLoader());
        this.valor = in.readString();
        // idComentario is a primitive int, so it pairs with writeInt, not writeValue.
        this.idComentario = in.readInt();
        this.verificadoSubscripcion = in.readString();
        
    }

}
