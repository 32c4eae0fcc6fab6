package com.e510.chill.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class UsuariosFotosComentarios extends BaseDomain implements Serializable,
Parcelable {
	
	private static final long serialVersionUID = 7669937615675064159L;

	public int idUsuariosFotosComentarios;
	public int idUsuariosFotos;
	public String comentario;
	public int idUsuario;

	public String verificadoSubscripcion,nick,foto;
	public Long fecha;
	
	/**
	 * Return the thumbnail (if needed) of the photo
	 */
	public String getThumbnail(){
		// Example: "u.jpg" gives "u.min.jpg", "u" gives "u.min.jpg", and null gives "". replace
		// changes every ".jpg" inside foto.
		if(foto!=null)
			return foto.endsWith(".jpg")?foto.replace(".jpg", ".min.jpg"):foto+".min.jpg";
		else
			return "";
	}
	
	/**
	 * Return true if is premium
	 */
	public boolean isPremium(){
		// Premium only when verificadoSubscripcion equals "2"; null or other text gives false.
		return verificadoSubscripcion!=null&&"2".equals(verificadoSubscripcion)?true:false;
	}
	
	/**
	 * Parcelable UsuariosFotosComentarios Creator
	 */
	public static final Creator<UsuariosFotosComentarios> CREATOR = new Creator<UsuariosFotosComentarios>() {
		public UsuariosFotosComentarios createFromParcel(Parcel source) {
			return new UsuariosFotosComentarios(source);
		}

		public UsuariosFotosComentarios[] newArray(int size) {
			return new UsuariosFotosComentarios[size];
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

		// Order starts with verificadoSubscripcion and ends with fecha. The constructor reads the
		// same eight values in this exact order, because the Parcel stores them only by position.
		dest.writeString(this.verificadoSubscripcion);
		dest.writeString(this.nick);
		dest.writeInt(this.idUsuariosFotosComentarios);
		dest.writeString(this.comentario);
		dest.writeInt(this.idUsuariosFotos);
		dest.writeString(this.foto);
		dest.writeInt(this.idUsuario);
		dest.writeValue(this.fecha);
	}

	/**
	 * Basic constructor
	 * Default
	 */
	public UsuariosFotosComentarios() {
	}

	/**
	 * Parcelable constructor
	 *
	 * @param in Already a created object
	 */
	protected UsuariosFotosComentarios(Parcel in) {

		this.verificadoSubscripcion = in.readString();		
		this.nick = in.readString();
		this.idUsuariosFotosComentarios = in.readInt();
		this.comentario = in.readString();
		this.idUsuariosFotos = in.readInt();
		this.foto = in.readString();
		this.idUsuario = in.readInt();
		// fecha is last and uses readValue, so a null date written by writeValue comes back as
		// null.
		this.fecha = (Long) in.readValue(Long.class.getClassLoader());
		
	}

}
