/*
 * Holds one user profile built from a JSON object and carried through Android Parcels.
 * initWithDictionary fills the public fields key by key and builds the nested chills list itself.
 * writeToParcel and the Parcel constructor copy every field in one fixed order so the object can
 * be rebuilt on the other side. The status checks compare the string or int fields with the
 * constants declared here. isPremium relies on getTimeFreePremium, which counts a seven-day window
 * from fechaCreacion, when ChillApplication.isSwingerApp() is true.
 */
package com.e510.chill.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.libutils.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Chiller extends BaseDomain implements Serializable, Parcelable {

    /**
     * Values for checkIn; isChillerChecked only tests for TICKET_CHECKED.
     */
    public static final int TICKET_UNCHECKED = 0;
    public static final int TICKET_CHECKED = 1;

    /**
     * Status codes are kept as strings, so several constants share the same text (INVITED,
     * UNBLOCKED, INVITE_PENDING and INSCRIPCION_INVITADO are all "0"). They are told apart only by
     * the field they are compared with, and comparisons must use equals, not ==.
     */
    public static final String INVITED = "0";
    public static final String BLOCKED = "1";
    public static final String UNBLOCKED = "0";
    public static final String INSCRIBE = "1";
    public static final String PAYED = "1";
    public static final String CHILLER_VERIFIED = "1";
    public static final String INVITE_PENDING = "0";
    public static final String INVITE_ALLOWED = "1";
    public static final String INVITE_DENIED = "-1";
    public static final String INSCRIPCION_APUNTADO = "1";
    public static final String INSCRIPCION_INVITADO = "0";
    public static final String GALLERY_PENDING = "0";
    public static final String GALLERY_ALLOWED = "1";
    public static final String GALLERY_DENIED = "-1";

    /**
     * Codes such as verificado, estadoPago, bloqueado and tipoInscripcion stay as text, which is
     * why the checks below compare them with string constants.
     */
    public String nick, descrip, foto, fotoTmp, firebaseUid, distancia, galeriaPermitida, bloqueado, estado,
            estadoInvitacion, tipoInscripcion, verificado, estadoPago, web, nombre, nombre2, codigoEmbajadorSubscripcion, verificadoSubscripcion;
    /**
     * getTimeFreePremium reads fechaCreacion as epoch milliseconds through java.util.Date.
     */
    public long fechaNacimiento, ultimaConexion, fechaCreacion, fechaNacimiento2;
    /**
     * Boxed Integers so that a missing value can stay null; writeToParcel keeps that null across
     * the Parcel with a presence byte.
     */
    public Integer tipo, complexion, prefSexual, tribuUrbana, peso, altura, valoraciones, followers, following, numFotos, isFollowing, complexion2,
            prefSexual2, peso2, altura2, pais, provincia, pais2, provincia2, checkIn;
    public ArrayList<Chill> chills;

    /**
     * Android calls this to rebuild instances from a Parcel and to allocate typed arrays of them.
     */
    public static final Creator<Chiller> CREATOR = new Creator<Chiller>() {
        @Override
        public Chiller createFromParcel(Parcel in) {
            return new Chiller(in);
        }

        @Override
        public Chiller[] newArray(int size) {
            return new Chiller[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * The sequence of writes is the wire format. The Parcel constructor must read the same fields
     * in the same order, so a new field has to go at the same position in both methods, or every
     * later field is read misaligned.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nick);
        // Each nullable Integer is written as a flag byte, 0 for null, or 1 followed by the int.
        // For example, tipo null writes only the byte 0, while tipo 3 writes 1 and then 3.
        if (tipo == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(tipo);
        }
        dest.writeString(descrip);
        dest.writeLong(fechaNacimiento);
        if (complexion == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(complexion);
        }
        if (prefSexual == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(prefSexual);
        }
        if (tribuUrbana == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(tribuUrbana);
        }
        if (peso == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(peso);
        }
        if (altura == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(altura);
        }
        dest.writeString(foto);
        dest.writeString(fotoTmp);
        dest.writeString(firebaseUid);
        dest.writeString(distancia);
        dest.writeString(galeriaPermitida);
        if (valoraciones == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(valoraciones);
        }
        if (followers == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(followers);
        }
        if (following == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(following);
        }
        dest.writeString(bloqueado);
        if (numFotos == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(numFotos);
        }
        if (isFollowing == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(isFollowing);
        }
        dest.writeString(estado);
        dest.writeLong(ultimaConexion);
        dest.writeString(estadoInvitacion);
        dest.writeString(tipoInscripcion);
        dest.writeString(verificado);
        dest.writeString(estadoPago);
        // Writes the list size and then each Chill through its own writeToParcel; a null list is
        // read back as null.
        dest.writeTypedList(chills);
        dest.writeString(web);
        dest.writeString(nombre);
        dest.writeString(nombre2);
        dest.writeLong(fechaNacimiento2);
        if (complexion2 == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(complexion2);
        }
        if (prefSexual2 == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(prefSexual2);
        }
        if (peso2 == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(peso2);
        }
        if (altura2 == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(altura2);
        }
        if (pais == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(pais);
        }
        if (provincia == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(provincia);
        }
        if (pais2 == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(pais2);
        }
        if (provincia2 == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(provincia2);
        }
        if (checkIn == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(checkIn);
        }
        dest.writeString(codigoEmbajadorSubscripcion);
        dest.writeString(verificadoSubscripcion);
        dest.writeLong(fechaCreacion);
    }

    /**
     * Mirrors writeToParcel step for step: each readByte decides whether the next int belongs to
     * the field or whether the field stays null.
     */
    protected Chiller(Parcel in) {
        nick = in.readString();
        if (in.readByte() == 0) {
            tipo = null;
        } else {
            tipo = in.readInt();
        }
        descrip = in.readString();
        fechaNacimiento = in.readLong();
        if (in.readByte() == 0) {
            complexion = null;
        } else {
            complexion = in.readInt();
        }
        if (in.readByte() == 0) {
            prefSexual = null;
        } else {
            prefSexual = in.readInt();
        }
        if (in.readByte() == 0) {
            tribuUrbana = null;
        } else {
            tribuUrbana = in.readInt();
        }
        if (in.readByte() == 0) {
            peso = null;
        } else {
            peso = in.readInt();
        }
        if (in.readByte() == 0) {
            altura = null;
        } else {
            altura = in.readInt();
        }
        foto = in.readString();
        fotoTmp = in.readString();
        firebaseUid = in.readString();
        distancia = in.readString();
        galeriaPermitida = in.readString();
        if (in.readByte() == 0) {
            valoraciones = null;
        } else {
            valoraciones = in.readInt();
        }
        if (in.readByte() == 0) {
            followers = null;
        } else {
            followers = in.readInt();
        }
        if (in.readByte() == 0) {
            following = null;
        } else {
            following = in.readInt();
        }
        bloqueado = in.readString();
        if (in.readByte() == 0) {
            numFotos = null;
        } else {
            numFotos = in.readInt();
        }
        if (in.readByte() == 0) {
            isFollowing = null;
        } else {
            isFollowing = in.readInt();
        }
        estado = in.readString();
        ultimaConexion = in.readLong();
        estadoInvitacion = in.readString();
        tipoInscripcion = in.readString();
        verificado = in.readString();
        estadoPago = in.readString();
        // Chill.CREATOR rebuilds each list element in the order written.
        chills = in.createTypedArrayList(Chill.CREATOR);
        web = in.readString();
        nombre = in.readString();
        nombre2 = in.readString();
        fechaNacimiento2 = in.readLong();
        if (in.readByte() == 0) {
            complexion2 = null;
        } else {
            complexion2 = in.readInt();
        }
        if (in.readByte() == 0) {
            prefSexual2 = null;
        } else {
            prefSexual2 = in.readInt();
        }
        if (in.readByte() == 0) {
            peso2 = null;
        } else {
            peso2 = in.readInt();
        }
        if (in.readByte() == 0) {
            altura2 = null;
        } else {
            altura2 = in.readInt();
        }
        if (in.readByte() == 0) {
            pais = null;
        } else {
            pais = in.readInt();
        }
        if (in.readByte() == 0) {
            provincia = null;
        } else {
            provincia = in.readInt();
        }
        if (in.readByte() == 0) {
            pais2 = null;
        } else {
            pais2 = in.readInt();
        }
        if (in.readByte() == 0) {
            provincia2 = null;
        } else {
            provincia2 = in.readInt();
        }
        if (in.readByte() == 0) {
            checkIn = null;
        } else {
            checkIn = in.readInt();
        }
        codigoEmbajadorSubscripcion = in.readString();
        verificadoSubscripcion = in.readString();
        fechaCreacion = in.readLong();
    }

    /**
     * Obtener el tiempo restante para disfrutar de la app premiun gratuitamente.
     *
     * @param context Contexto
     * @return Tiempo restante en formato String
     */
    public String getTimeFreePremium(Context context) {
        // Only tipo 2 or 3 gets a free premium window; every other tipo falls through to the null
        // at the end.
        if (tipo == 2 || tipo == 3) {
            Date fechaAlta = new Date(fechaCreacion);
            Calendar c = Calendar.getInstance();
            c.setTime(fechaAlta);
            // The window ends seven calendar days after the creation instant, counted in the
            // device's default time zone.
            c.add(Calendar.DATE, 7);
            Date endDate = c.getTime();
            Date now = new Date();

            // Once the end is not after now, the method returns null, which isPremium reads as no
            // free period left.
            if (endDate.after(now)) {
                // The remainder is split off one unit at a time. For example, 90,061,000 ms left
                // gives 1 day, which leaves 3,661,000 ms. That gives 1 hour, leaving 61,000 ms,
                // then 1 minute and 1 second.
                long diffInMs = endDate.getTime() - now.getTime();
                long diffInDays = TimeUnit.MILLISECONDS.toDays(diffInMs);
                diffInMs -= TimeUnit.DAYS.toMillis(diffInDays);
                long diffInHours = TimeUnit.MILLISECONDS.toHours(diffInMs);
                diffInMs -= TimeUnit.HOURS.toMillis(diffInHours);
                long diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(diffInMs);
                diffInMs -= TimeUnit.MINUTES.toMillis(diffInMinutes);
                long diffInSeconds = TimeUnit.MILLISECONDS.toSeconds(diffInMs);
                // These English labels are the result when no context is given; isPremium passes
                // null because it only tests for a non-null result.
                String timeLeft = "Days: " + diffInDays + ", hours: " + diffInHours + ", minutes: " + diffInMinutes + ", seconds: " + diffInSeconds;

                // With a context, the unit names come from localized string resources instead.
                if (context != null) {
                    timeLeft = diffInDays + " " + context.getString(R.string.days) + ", "
                            + diffInHours + " " + context.getString(R.string.hours) + ", "
                            + diffInMinutes + " " + context.getString(R.string.minutes) + ", "
                            + diffInSeconds + " " + context.getString(R.string.seconds);
                }

                return timeLeft;
            }
        }

        return null;
    }

    /**
     * Passes true, so the free seven-day window counts as premium.
     */
    public boolean isPremium() {
        return isPremium(true);
    }

    /**
     * Comprobar si es usuario premium o no.
     *
     * @return True si el usuario es premium y false si no lo es.
     */
    public boolean isPremium(boolean checkFreePremium) {
        // In the swinger build, verificadoSubscripcion "1" or a running free window makes the user
        // premium, and checkFreePremium false skips the window. In any other build only "2"
        // counts.
        if (ChillApplication.isSwingerApp()) {
            return (verificadoSubscripcion != null && "1".equals(verificadoSubscripcion))
                    ||
                    //Periodo premium gratuito de 7 dias desde el alta
                    (checkFreePremium && getTimeFreePremium(null) != null);
        } else {
            return verificadoSubscripcion != null && "2".equals(verificadoSubscripcion);
        }
    }

    /**
     * Comprobar si es invitado; en caso de que sea nulo se devuelve un true
     *
     * @return True si es invitado
     */
    public boolean isInvited() {
        // A null tipoInscripcion is treated the same as "0".
        return tipoInscripcion == null || INSCRIPCION_INVITADO.equals(tipoInscripcion);
    }

    public Chiller() {
        super();
    }

    /**
     * Changes only the local following counter by one; nothing here passes the change on.
     */
    public void subtractFollows() {
        following = following - 1;
    }

    public void sumFollows() {
        following = following + 1;
    }

    public boolean isUserVerified() {
        // True only for "1"; null or any other value gives false.
        return verificado != null && verificado.equals(CHILLER_VERIFIED);
    }

    public boolean isChillPayed() {
        // Calling equals on the constant makes a null estadoPago return false.
        return PAYED.equals(estadoPago);
    }

    public boolean isChillerChecked() {
        // True only when checkIn holds 1.
        return TICKET_CHECKED == checkIn;
    }

    @Override
    public BaseDomain initWithDictionary(JSONObject dictionary) {
        if (dictionary != null) {
            Iterator<String> iterator = dictionary.keys();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                try {
                    // The "chills" key replaces the list with a fresh one filled by
                    // Chill.initWithDictionary, one element per array entry. Every other key is
                    // handed, with its raw value, to MapValue.
                    if (key.equals("chills")) {
                        this.chills = new ArrayList<Chill>();

                        JSONArray jsonArray = dictionary.getJSONArray(key);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject tagObject = jsonArray.getJSONObject(i);
                            Chill chill = new Chill();
                            chill = (Chill) chill.initWithDictionary(tagObject);
                            chills.add(chill);
                        }
                    } else {
                        MapValue(key, dictionary.get(key));
                    }

                } catch (JSONException ex) {
                    LogUtil.logE("ChillsAmp", "initWithDictionary: " + ex.getMessage(), ex);
                }
            }
        }
        // Returns the same instance so that callers can cast or chain the result.
        return this;
    }

    /**
     * Builds the small-image name. Every ".jpg" becomes ".min.jpg" ("p/a.jpg" gives
     * "p/a.min.jpg"), a name without that ending gets ".min.jpg" appended ("p/a" gives
     * "p/a.min.jpg"), and a null foto gives "".
     */
    public String getThumbnail() {
        return foto != null ? foto.endsWith(".jpg") ? foto.replace(".jpg", ".min.jpg") : foto + ".min.jpg" : "";
    }
}
