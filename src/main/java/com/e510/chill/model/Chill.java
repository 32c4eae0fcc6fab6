/*
 * Holds one chill record built from a JSON object, answers questions about its state for the
 * current user, and can be passed between Android components through a Parcel. initWithDictionary
 * builds the nested organizer, attendee list and tag list itself and hands every other key to
 * MapValue. The state checks compare string codes against the constants below and combine them
 * with the end date and the stored profile. writeToParcel and the Parcel constructor must read and
 * write the same fields in the same order with matching types.
 */
package com.e510.chill.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.e510.chill.manager.ChillManager;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.utils.DateUtils;
import com.e510.libutils.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Chill extends BaseDomain implements Serializable, Parcelable {
    /**
     * Codes are strings as they arrive in JSON and are compared with equals, not as numbers;
     * several constants share the values "1" and "0", so they cannot be told apart at comparison
     * time.
     */
    public static final String ACCEPTED_STATE = "1";
    public static final String INVITATION_STATE = "0";
    public static final String REJECTED_STATE = "-1";
    public static final String PENDING_REQUEST_INVITATION_INSCRIPTION = "1";
    public static final String PENDING_RESPONSE_INVITATION_INSCRIPTION = "0";
    public static final String CHILL_PRIVATE = "1";
    public static final String CHILL_PUBLIC = "0";
    public static final String CHILL_PAYED = "1";
    public static final String CHILL_CANCELLED = "1";
    public static final String CHILL_NO_CANCELLED = "0";

    public Integer idChills;
    public Integer idUsuario;
    public Chiller chiller;
    public long fechaIni;
    public long fechaFin;
    public String titulo;
    public String latitud;
    public String longitud;
    public String descrip;
    public String numLikes;
    public String valoracionMedia;
    public String numShares;
    public int like;
    /**
     * Stays null until a "usuarios" key is parsed; an empty JSON array gives an empty list rather
     * than null.
     */
    public List<Chiller> usuarios;
    public String distancia;
    public String privado; //1 privado, 0 publico
    public String cancelado;
    public String tipoInscripcion;
    public String estado; //0 invitado, 1 aceptado por el usuario
    public String direccion;
    public String chillRecordatorio;
    /**
     * Boxed so a missing amount stays null, which writeValue and readValue carry through the
     * Parcel.
     */
    public Double bote;
    public Double gasto;
    public Double boteW;
    public Double gastoW;
    public Double boteM;
    public Double gastoM;
    public String direccionAmpliada;
    public String estadoPago;
    public List<ChillsTags> tags;
    public String foto;
    public Integer numEntradasVendidas;
    public Integer numEntradasTotales;
    public Integer numMuro;

    @Override
    public BaseDomain initWithDictionary(JSONObject jobj) {

        if (jobj != null)
        {
            // Each key is handled on its own: a JSONException for one key is logged and the loop
            // moves on, so one malformed key does not stop the rest of the object from being read.
            Iterator<String> iter = jobj.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                try {
                    if (key.equals("usuarios")) {
                        // The list is replaced before the array is read, so if reading fails the
                        // field ends up as an empty list rather than keeping its old contents.
                        usuarios = new ArrayList<>();
                        JSONArray jArray = jobj.getJSONArray(key);
                        if (jArray != null) {
                            for (int i = 0; i < jArray.length(); i++) {

                                JSONObject o = jArray.getJSONObject(i);
                                // A non-object element throws and ends this array early; users
                                // already added stay in the list.
                                Chiller chiller = (Chiller)(new Chiller()).initWithDictionary(o);
                                usuarios.add(chiller);

                            }
                        }
                    } else if (key.equals("chiller")) {
                        JSONObject o = jobj.getJSONObject(key);
                        chiller = (Chiller) (new Chiller()).initWithDictionary(o);
                    } else if (key.equals("tags")) {
                        // Same pattern as usuarios: replaced first, then filled element by
                        // element.
                        tags = new ArrayList<>();
                        JSONArray jArray = jobj.getJSONArray(key);
                        if (jArray != null) {
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject o = jArray.getJSONObject(i);
                                ChillsTags tag = (ChillsTags)(new ChillsTags()).initWithDictionary(o);
                                tags.add(tag);
                            }
                        }
                    } else {
                        // Any key not handled above goes to MapValue with its raw JSON value.
                        Object obj = jobj.get(key);
                        this.MapValue(key, obj);
                    }
                } catch (JSONException e) {
                    LogUtil.logE("ChillsAmp", "initWithDictionary: " + e.getMessage(), e);
                }
            }
        }
        return this;
    }

    public boolean isFinishedChill()
    {
        // A chill counts as finished unless its end is strictly later than now, so an end equal to
        // the current moment already counts as finished.
        return !DateUtils.isLaterDateThanCurrentDate(this.fechaFin);
    }

    public boolean isCanceledChill()
    {
        // Only "1" counts as cancelled; any other value, including "0", means not cancelled.
        return (this.cancelado.equals(CHILL_CANCELLED));
    }

    public boolean isNotMyChill() {
        // The chill is treated as someone else's when no profile is stored, or when the
        // organizer's nick differs from the profile's nick; ownership is decided by nick alone.
        return (CAStorage.getProfile() == null || !this.chiller.nick.equals(CAStorage.getProfile().nick));
    }

    public boolean isWantToGoState() {
        // Unlike the checks below, this one does not look at cancellation: a cancelled chill that
        // is still open and has no inscription type still returns true.
        return (this.isFinishedChill() == false && this.isNotMyChill() == true && this.tipoInscripcion == null);
    }

    public boolean isRejectedState() {
        return (this.isFinishedChill() == false && this.isNotMyChill() == true && this.isCanceledChill() == false && REJECTED_STATE.equals(this.estado));
    }

    public boolean isAcceptState() {
        return (this.isFinishedChill() == false && this.isNotMyChill() == true && this.isCanceledChill() == false && ACCEPTED_STATE.equals(this.estado));
    }

    public boolean isPendingAcceptByMeState() {
        // Both estado and tipoInscripcion must be "0", e.g. estado "0" with tipoInscripcion "1"
        // returns false.
        return (this.isFinishedChill() == false && this.isNotMyChill() == true && this.isCanceledChill() == false && PENDING_RESPONSE_INVITATION_INSCRIPTION.equals(this.estado) && PENDING_RESPONSE_INVITATION_INSCRIPTION.equals(this.tipoInscripcion));
    }

    public boolean isChillFree()
    {
        // The free/paid decision is delegated to ChillManager, which receives this whole object.
        return ChillManager.isChillFree(this);
    }

    public boolean isPayed()
    {
        return (this.estadoPago != null && this.estadoPago.equals("1"));
    }

    public boolean isFullCapacity()
    {
        // Integer.equals compares values, not boxed identity. Example: 50 total and 50 sold
        // returns true; 0 total is never full; a null sold count returns false.
        if (this.numEntradasTotales != null && this.numEntradasTotales > 0 && this.numEntradasTotales.equals(this.numEntradasVendidas))
            return true;
        return false;
    }

    public boolean chillIsPaidAndShowFullInfo()
    {
        if (this.isPayed() == true)
            return true;

        // Full info is shown when paid, or when the user's state is accepted ("1") and the chill
        // is free; an accepted user of a paid chill who has not paid gets false.
        if (this.estado!=null && this.estado.equals("1") && this.isChillFree())
            return true;
        return false;
    }

    public List<Chiller> getUsuariosValidadosEnChill() {
        // A null or empty list is returned as it is (the same reference), so callers may get null.
        if (this.usuarios != null && this.usuarios.size() > 0) {
            List<Chiller> usuariosValidados = new ArrayList<>();
            for (Chiller usuario: this.usuarios) {
                // Users with estado "-1" are always dropped; the rest are kept if tipoInscripcion
                // is "0" or estado is "1". Example: estado "0" with tipoInscripcion "1" is
                // dropped, while estado "0" with tipoInscripcion "0" is kept.
                if ("-1".equals(usuario.estado) == false) {
                    if ("0".equals(usuario.tipoInscripcion) || "1".equals(usuario.estado)) {
                        usuariosValidados.add(usuario);
                    }
                }
            }
            return usuariosValidados;
        }
        return this.usuarios;
    }

    //region Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire format: the Parcel constructor reads fields back in exactly
        // this order, so adding or moving a field needs the same change there.
        dest.writeValue(this.idChills);
        dest.writeValue(this.idUsuario);
        dest.writeParcelable(this.chiller, flags);
        dest.writeLong(this.fechaIni);
        dest.writeLong(this.fechaFin);
        dest.writeString(this.titulo);
        dest.writeString(this.latitud);
        dest.writeString(this.longitud);
        dest.writeString(this.descrip);
        dest.writeString(this.numLikes);
        dest.writeString(this.valoracionMedia);
        dest.writeString(this.numShares);
        dest.writeInt(this.like);
        // Pairs with createTypedArrayList(Chiller.CREATOR) on read; a null list is written as a
        // marker and read back as null.
        dest.writeTypedList(this.usuarios);
        dest.writeString(this.distancia);
        dest.writeString(this.privado);
        dest.writeString(this.cancelado);
        dest.writeString(this.tipoInscripcion);
        dest.writeString(this.estado);
        dest.writeString(this.direccion);
        dest.writeString(this.chillRecordatorio);
        dest.writeValue(this.bote);
        dest.writeValue(this.gasto);
        dest.writeValue(this.boteW);
        dest.writeValue(this.gastoW);
        dest.writeValue(this.boteM);
        dest.writeValue(this.gastoM);
        dest.writeString(this.direccionAmpliada);
        dest.writeString(this.estadoPago);
        dest.writeTypedList(this.tags);
        dest.writeString(this.foto);
        dest.writeValue(this.numEntradasVendidas);
        dest.writeValue(this.numEntradasTotales);
        dest.writeValue(this.numMuro);
    }

    public Chill() {
    }

    protected Chill(Parcel in) {
        // Boxed values were written with writeValue, so they are read with readValue and cast;
        // null values come back as null.
        this.idChills = (Integer) in.readValue(Integer.class.getClassLoader());
        this.idUsuario = (Integer) in.readValue(Integer.class.getClassLoader());
        this.chiller = in.readParcelable(Chiller.class.getClassLoader());
        this.fechaIni = in.readLong();
        this.fechaFin = in.readLong();
        this.titulo = in.readString();
        this.latitud = in.readString();
        this.longitud = in.readString();
        this.descrip = in.readString();
        this.numLikes = in.readString();
        this.valoracionMedia = in.readString();
        this.numShares = in.readString();
        this.like = in.readInt();
        this.usuarios = in.createTypedArrayList(Chiller.CREATOR);
        this.distancia = in.readString();
        this.privado = in.readString();
        this.cancelado = in.readString();
        this.tipoInscripcion = in.readString();
        this.estado = in.readString();
        this.direccion = in.readString();
        this.chillRecordatorio = in.readString();
        this.bote = (Double) in.readValue(Double.class.getClassLoader());
        this.gasto = (Double) in.readValue(Double.class.getClassLoader());
        this.boteW = (Double) in.readValue(Double.class.getClassLoader());
        this.gastoW = (Double) in.readValue(Double.class.getClassLoader());
        this.boteM = (Double) in.readValue(Double.class.getClassLoader());
        this.gastoM = (Double) in.readValue(Double.class.getClassLoader());
        this.direccionAmpliada = in.readString();
        this.estadoPago = in.readString();
        this.tags = in.createTypedArrayList(ChillsTags.CREATOR);
        this.foto = in.readString();
        this.numEntradasVendidas = (Integer) in.readValue(Integer.class.getClassLoader());
        this.numEntradasTotales = (Integer) in.readValue(Integer.class.getClassLoader());
        this.numMuro = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR field to rebuild Chill instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<Chill> CREATOR = new Parcelable.Creator<Chill>() {
        @Override
        public Chill createFromParcel(Parcel source) {
            return new Chill(source);
        }

        @Override
        public Chill[] newArray(int size) {
            return new Chill[size];
        }
    };
    //endregion
}
