// Stand-in for the app's server (not the real one): the in-memory data of ChillServer and the JSON
// shapes the app's models read (Chiller, Chill, Notification, UsuarioFotos...).
package chillserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {
    static final String[] SETTINGS = {"notification_type_new_user", "notification_type_new_meeting",
            "notification_type_gallery_permissions", "notification_type_photo", "notification_type_new_follower",
            "notification_type_new_valoration", "notification_type_like_profile", "notification_type_like_photo",
            "notification_type_uploaded_photo"};

    static class User {
        int id;
        String email, password, affiliateCode, pushToken, deviceId, activation;
        boolean active = true, deactivated;
        JsonObject profile;                                   // null until createProfile
        Double lat, lon;
        long created = System.currentTimeMillis(), lastSeen = created, subUntil;
        String subLevel;                                      // "1" or "2" while a subscription is in force (test code sets it: no receipt is confirmed)
        final Set<Integer> following = new LinkedHashSet<>(), blocked = new LinkedHashSet<>();
        final Map<Integer, String> galleryAccess = new LinkedHashMap<>();   // requester -> 0/1/-1
        final Map<Integer, Long> visitors = new LinkedHashMap<>();
        final Map<String, Integer> settings = new HashMap<>();
        String nick() { return profile == null ? null : profile.get("nick").getAsString(); }
        boolean subscribed() { return subLevel != null && subUntil > System.currentTimeMillis(); }
        /** A woman or couple (tipo 2 or 3) in the 7 days after sign-up, as Chiller.getTimeFreePremium counts them. */
        boolean freeWeek() {
            if (profile == null || !profile.has("tipo") || (profile.get("tipo").getAsInt() != 2 && profile.get("tipo").getAsInt() != 3)) return false;
            java.util.Calendar end = java.util.Calendar.getInstance();
            end.setTimeInMillis(created);
            end.add(java.util.Calendar.DATE, 7);
            return end.getTimeInMillis() > System.currentTimeMillis();
        }
    }

    static class Guest {
        String tipoInscripcion, estado = "0", ticket;        // tipoInscripcion: 0 invited, 1 requested
        boolean paid, checkIn;
        Guest(String tipo) { tipoInscripcion = tipo; }
    }

    static class Chill {
        int id, host;
        JsonObject data = new JsonObject();
        final Map<Integer, Guest> guests = new LinkedHashMap<>();
        final Set<Integer> likes = new LinkedHashSet<>();
        final Map<Integer, long[]> ratings = new LinkedHashMap<>();          // user -> {value, time}
        final List<Note> wall = new ArrayList<>();
        int shares;
        boolean cancelled;
        long ini() { return data.get("fechaIni").getAsLong(); }
        long fin() { return data.get("fechaFin").getAsLong(); }
    }

    /** A text by a user about something: wall message, profile or photo comment. */
    static class Note {
        int id, author, about;
        String text;
        long time = System.currentTimeMillis();
    }

    static class Photo {
        int id, owner;
        String foto;
        boolean publica;
        long time = System.currentTimeMillis();
        final Map<Integer, Long> likes = new LinkedHashMap<>();
        final List<Note> comments = new ArrayList<>();
    }

    static class Notif {
        int id, user, from, chill = -1, guest = -1;
        String tipo, estado = "0", titulo, texto, color = "333333", ref = "";
        boolean read;
        long time = System.currentTimeMillis();
    }

    int seq = 1;
    final Map<String, JsonObject> devices = new HashMap<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<Integer, Chill> chills = new LinkedHashMap<>();
    final Map<Integer, Photo> photos = new LinkedHashMap<>();
    final List<Note> profileComments = new ArrayList<>();
    final List<Notif> notifs = new ArrayList<>();
    final Map<String, int[]> intents = new HashMap<>();      // payment intent -> {user, chill, 1 once Stripe confirmed it: test code only}
    final Set<String> clubCodes = new LinkedHashSet<>();
    int latestBuild;            // the newest build of the app released, 0: none announced
    final Map<String, byte[]> files = new HashMap<>();       // "avatar/x.jpg" -> bytes

    int next() { return seq++; }

    User byEmail(String email) {
        for (User u : users.values()) if (u.email != null && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    User byNick(String nick) {
        for (User u : users.values()) if (nick != null && nick.equalsIgnoreCase(u.nick())) return u;
        return null;
    }

    boolean blockedBetween(User a, User b) {
        return a.blocked.contains(b.id) || b.blocked.contains(a.id);
    }

    static double km(Double lat1, Double lon1, Double lat2, Double lon2) {
        if (lat1 == null || lat2 == null) return -1;
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Unknown (no location) is left out, as the app reads a missing distance. */
    static String dist(double km) {
        return km < 0 ? null : String.format(java.util.Locale.ROOT, "%.2f", km);
    }

    /** Subscription state as the app reads it: 1/2 premium (by the plan bought), -1 deactivated, 0 none. */
    static String subState(User u) {
        return u.deactivated ? "-1" : u.subscribed() ? u.subLevel : "0";
    }

    /** A user as the viewer sees it (Chiller). */
    JsonObject chiller(User u, User viewer) {
        JsonObject o = u.profile == null ? new JsonObject() : u.profile.deepCopy();
        o.addProperty("verificado", u.profile == null ? "0" : "1");
        // the user's Firebase Auth uid, made from the e-mail as the Auth stand-in makes it
        o.addProperty("firebaseUid", java.util.UUID.nameUUIDFromBytes(u.email.getBytes(java.nio.charset.StandardCharsets.UTF_8)).toString().replace("-", ""));
        o.addProperty("verificadoSubscripcion", subState(u));
        o.addProperty("codigoEmbajadorSubscripcion", u.affiliateCode);
        o.addProperty("ultimaConexion", u.lastSeen);
        o.addProperty("fechaCreacion", u.created);
        o.addProperty("followers", users.values().stream().filter(x -> x.following.contains(u.id)).count());
        o.addProperty("following", u.following.size());
        o.addProperty("valoraciones", profileComments.stream().filter(c -> c.about == u.id).count());
        o.addProperty("numFotos", photos.values().stream().filter(p -> p.owner == u.id).count());
        if (viewer != null) {
            if (dist(km(u.lat, u.lon, viewer.lat, viewer.lon)) != null) o.addProperty("distancia", dist(km(u.lat, u.lon, viewer.lat, viewer.lon)));
            o.addProperty("isFollowing", viewer.following.contains(u.id) ? 1 : 0);
            o.addProperty("bloqueado", viewer.blocked.contains(u.id) ? "1" : "0");
            String access = u.id == viewer.id ? "1" : u.galleryAccess.get(viewer.id);
            if (access != null) o.addProperty("galeriaPermitida", access);
        }
        return o;
    }

    /** Short form used in lists of people (likes, visits, comments). */
    JsonObject person(User u, long time) {
        JsonObject o = new JsonObject();
        o.addProperty("nick", u.nick());
        o.addProperty("foto", u.profile == null || !u.profile.has("foto") ? null : u.profile.get("foto").getAsString());
        o.addProperty("verificadoSubscripcion", subState(u));
        o.addProperty("fecha", time);
        return o;
    }

    /** A chill as the viewer sees it, with the viewer's own inscription state. */
    JsonObject chill(Chill c, User viewer, Double lat, Double lon) {
        JsonObject o = c.data.deepCopy();
        User host = users.get(c.host);
        o.addProperty("idChills", c.id);
        o.addProperty("idUsuario", c.host);
        o.add("chiller", chiller(host, viewer));
        o.addProperty("numLikes", String.valueOf(c.likes.size()));
        o.addProperty("like", c.likes.contains(viewer.id) ? 1 : 0);
        o.addProperty("numShares", String.valueOf(c.shares));
        o.addProperty("valoracionMedia", String.valueOf(c.ratings.values().stream().mapToLong(r -> r[0]).average().orElse(0)));
        o.addProperty("numMuro", c.wall.size());
        o.addProperty("cancelado", c.cancelled ? "1" : "0");
        if (lat != null && lat == 0 && lon != null && lon == 0) lat = null; // 0,0: the app's location is unknown
        if (dist(km(lat, lon, o.get("latitud").getAsDouble(), o.get("longitud").getAsDouble())) != null) o.addProperty("distancia", dist(km(lat, lon, o.get("latitud").getAsDouble(), o.get("longitud").getAsDouble())));
        o.addProperty("numEntradasVendidas", c.guests.values().stream().filter(g -> g.paid).count());
        JsonArray guests = new JsonArray();
        for (Map.Entry<Integer, Guest> e : c.guests.entrySet()) {
            Guest g = e.getValue();
            JsonObject u = chiller(users.get(e.getKey()), viewer);
            u.addProperty("estadoInvitacion", g.estado);
            u.addProperty("estado", g.estado);
            u.addProperty("tipoInscripcion", g.tipoInscripcion);
            u.addProperty("estadoPago", g.paid ? "1" : "0");
            u.addProperty("checkIn", g.checkIn ? 1 : 0);
            guests.add(u);
        }
        o.add("usuarios", guests);
        Guest mine = c.guests.get(viewer.id);
        if (mine != null) {
            o.addProperty("tipoInscripcion", mine.tipoInscripcion);
            o.addProperty("estado", mine.estado);
            o.addProperty("estadoPago", mine.paid ? "1" : "0");
        }
        return o;
    }

    JsonObject photo(Photo p, User viewer) {
        User owner = users.get(p.owner);
        JsonObject o = new JsonObject();
        o.addProperty("idUsuariosFoto", p.id);
        o.addProperty("foto", p.foto);
        o.addProperty("nick", owner.nick());
        o.addProperty("likes", p.likes.size());
        o.addProperty("isLike", p.likes.containsKey(viewer.id) ? 1 : 0);
        o.addProperty("publica", p.publica ? 1 : 0);
        o.addProperty("comentarios", p.comments.size());
        o.addProperty("verificadoSubscripcion", Integer.parseInt(subState(owner)));
        o.addProperty("fecha", p.time);
        return o;
    }

    JsonObject notif(Notif n) {
        JsonObject o = new JsonObject();
        User from = users.get(n.from);
        o.addProperty("idNotificacion", n.id);
        o.addProperty("titulo", n.titulo);
        o.addProperty("texto", n.texto);
        o.addProperty("nick", from == null ? "" : from.nick());
        o.addProperty("foto", from == null || from.profile == null || !from.profile.has("foto") ? "" : from.profile.get("foto").getAsString());
        o.addProperty("verificadoSubscripcion", from == null ? "0" : subState(from));
        o.addProperty("tipo", n.tipo);
        o.addProperty("estado", n.estado);
        o.addProperty("color", n.color);
        o.addProperty("leida", n.read ? "1" : "0");
        o.addProperty("idChillRef", n.chill < 0 ? "" : String.valueOf(n.chill));
        o.addProperty("idChillerRef", from == null ? "" : from.nick());
        o.addProperty("idReferencia", n.ref);
        o.addProperty("timestamp", n.time);
        return o;
    }

    static JsonArray array(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }
}
