// Stand-in for the app's server (not the real one): one handler per ChillAppWSService method, each
// working on the in-memory Store from what the request carries.
package chillserver;

import chillserver.ChillServer.Fail;
import chillserver.ChillServer.Handler;
import chillserver.ChillServer.Req;
import chillserver.Store.Chill;
import chillserver.Store.Guest;
import chillserver.Store.Note;
import chillserver.Store.Notif;
import chillserver.Store.Photo;
import chillserver.Store.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

class Api {
    static final Map<String, Handler> HANDLERS = new HashMap<>();
    static final String CATALOGUE_VERSION = "1";
    private static Store s;

    private static void on(String method, Handler h) {
        HANDLERS.put(method, r -> {
            s = ChillServer.store;
            return h.handle(r);
        });
    }

    private static JsonObject ok() { return new JsonObject(); }

    private static JsonObject with(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    /** The accounts the app names in its settings: the admin and the support chiller. */
    static void seed(Store st) {
        for (String nick : new String[]{ChillServer.ADMIN, ChillServer.SUPPORT}) {
            User u = newUser(st, nick + "@localhost", UUID.randomUUID().toString());
            u.profile = new JsonObject();
            u.profile.addProperty("nick", nick);
            u.profile.addProperty("tipo", 1);
            u.profile.addProperty("descrip", "Chill " + nick);
        }
    }

    private static User newUser(Store st, String email, String password) {
        User u = new User();
        u.id = st.next();
        u.email = email;
        u.password = password;
        u.affiliateCode = "A" + u.id + Integer.toHexString(email.hashCode() & 0xfff).toUpperCase();
        for (String k : Store.SETTINGS) u.settings.put(k, 1);
        st.users.put(u.id, u);
        return u;
    }

    private static User other(Req r, String key) {
        User u = s.byNick(r.get(key));
        if (u == null || u.deactivated) throw Fail.alert("This user does not exist");
        return u;
    }

    private static Chill chill(Req r, String key) {
        Chill c = s.chills.get(r.num(key));
        if (c == null) throw Fail.alert("This chill does not exist");
        return c;
    }

    private static Chill hosted(Req r) {
        Chill c = chill(r, "idChill");
        if (c.host != r.me().id) throw Fail.alert("Only the host can do this");
        return c;
    }

    private static Photo photo(int id) {
        Photo p = s.photos.get(id);
        if (p == null) throw Fail.alert("This photo does not exist");
        return p;
    }

    private static boolean admin(User u) { return ChillServer.ADMIN.equals(u.nick()); }

    /** Files a notification unless the recipient switched its kind off or blocked the sender. */
    private static Notif notify(User to, User from, String setting, String tipo, String texto) {
        if (to == null || to.id == from.id || s.blockedBetween(to, from)) return null;
        if (setting != null && to.settings.getOrDefault(setting, 1) == 0) return null;
        Notif n = new Notif();
        n.id = s.next();
        n.user = to.id;
        n.from = from.id;
        n.tipo = tipo;
        n.titulo = List.of("1", "2", "4").contains(tipo) ? texto : from.nick(); // requests and wall notes show their title alone
        n.texto = texto;
        s.notifs.add(n);
        return n;
    }

    private static String saveImage(String dir, String base64, String name) {
        if (base64 == null || base64.trim().isEmpty()) return null;
        s.files.put(dir + "/" + name, Base64.getMimeDecoder().decode(base64.trim()));
        return name;
    }

    private static JsonObject notifications(User u, boolean tickets) {
        JsonArray list = new JsonArray();
        for (int i = s.notifs.size() - 1; i >= 0; i--) {
            Notif n = s.notifs.get(i);
            if (n.user == u.id && (!tickets || "3".equals(n.tipo))) list.add(s.notif(n));
        }
        JsonObject o = counters(u);
        o.add("notificaciones", list);
        return o;
    }

    private static JsonObject counters(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("numNotif", s.notifs.stream().filter(n -> n.user == u.id && !n.read && !"3".equals(n.tipo)).count());
        o.addProperty("numNotifTickets", s.notifs.stream().filter(n -> n.user == u.id && !n.read && "3".equals(n.tipo)).count());
        return o;
    }

    private static boolean visible(Chill c, User v) {
        return c.host == v.id || c.guests.containsKey(v.id) || admin(v)
                || (!"1".equals(c.data.get("privado").getAsString()) && !s.blockedBetween(s.users.get(c.host), v));
    }

    private static JsonArray chillList(List<Chill> list, User v, Req r) {
        Double lat = r.dbl("chillerLat"), lon = r.dbl("chillerLon");
        if ("distancia".equals(r.get("order")) && lat != null) {
            list.sort(Comparator.comparingDouble(c -> Store.km(lat, lon, c.data.get("latitud").getAsDouble(), c.data.get("longitud").getAsDouble())));
        } else {
            list.sort(Comparator.comparingLong(Chill::ini));
        }
        return Store.array(list.stream().map(c -> s.chill(c, v, lat, lon)).collect(Collectors.toList()));
    }

    private static JsonArray upcoming(User v, Req r) {
        long now = System.currentTimeMillis();
        return chillList(s.chills.values().stream().filter(c -> c.fin() > now && !c.cancelled && visible(c, v))
                .collect(Collectors.toList()), v, r);
    }

    private static JsonArray people(java.util.stream.Stream<User> users, User v) {
        return Store.array(users.filter(u -> u.profile != null && !u.deactivated && u.id != v.id && !s.blockedBetween(u, v))
                .map(u -> s.chiller(u, v)).collect(Collectors.toList()));
    }

    /** Init data: catalogues when the app's version differs, and the per-user state always. */
    private static JsonObject initData(Req r, User u) {
        JsonObject o = new JsonObject();
        o.addProperty("versionCode", CATALOGUE_VERSION);
        if (!CATALOGUE_VERSION.equals(r.get("versionCode"))) Catalogue.fill(o);
        o.addProperty("chills_desc_max_chars", "500");
        if (r.dbl("build") != null && r.dbl("build") < s.latestBuild) {
            o.addProperty("alertUpdateApp", "0");
            o.addProperty("alertUpdateAppText", "A new version of the app is out: update it now.");
        }
        if (u != null) {
            if (u.profile != null) o.add("profile", s.chiller(u, u));
            o.add("followersNicks", Store.array(s.users.values().stream().filter(x -> x.following.contains(u.id) && x.profile != null)
                    .map(x -> new com.google.gson.JsonPrimitive(x.nick())).collect(Collectors.toList())));
            o.add("usuariosBloqMe", Store.array(s.users.values().stream().filter(x -> x.blocked.contains(u.id) && x.profile != null)
                    .map(x -> new com.google.gson.JsonPrimitive(x.nick())).collect(Collectors.toList())));
            o.addProperty("isAdmin", admin(u) ? 1 : 0);
            o.addProperty("isAdminGallery", admin(u) ? 1 : 0);
            JsonObject c = counters(u);
            o.add("numNotif", c.get("numNotif"));
            o.add("numNotifTickets", c.get("numNotifTickets"));
        }
        return o;
    }

    private static final String[] INT_FIELDS = {"tipo", "complexion", "prefSexual", "tribuUrbana", "peso", "altura", "pais",
            "provincia", "complexion2", "prefSexual2", "peso2", "altura2", "pais2", "provincia2"};
    private static final String[] PROFILE_FIELDS = {"descrip", "web", "nombre", "nombre2", "fechaNacimiento", "fechaNacimiento2"};

    static {
        // ---- device, account, session
        on("registerDevice", r -> {
            String id = null;
            for (Map.Entry<String, JsonObject> d : s.devices.entrySet())
                if (Objects.equals(d.getValue().get("uniqueId").getAsString(), r.get("uniqueId"))) id = d.getKey();
            if (r.get("uniqueId") == null) throw new Fail(-1, "uniqueId missing");
            if (id == null) id = "D" + s.next();
            s.devices.put(id, ChillServer.GSON.toJsonTree(r.p).getAsJsonObject());
            JsonObject o = ok();
            o.addProperty("deviceId", id);
            return o;
        });
        on("register", r -> {
            String email = r.get("email"), password = r.get("password");
            if (email == null || !email.contains("@") || password == null || password.length() < 6) throw new Fail(-15, "Invalid e-mail or password");
            if (s.byEmail(email) != null) throw new Fail(-6, "This e-mail is already registered");
            User u = newUser(s, email.trim(), password);
            u.lat = r.dbl("latitud");
            u.lon = r.dbl("longitud");
            u.active = !Pages.activationRequired;
            if (u.active) return ok();
            u.activation = UUID.randomUUID().toString();
            Pages.mail(u.email, "Activate your account: open/activate?code=" + u.activation);
            JsonObject o = ok();
            o.addProperty("_code", 1);
            return o;
        });
        on("login", r -> {
            User u = s.byEmail(String.valueOf(r.get("username")).trim());
            if (u == null || !u.password.equals(r.get("password"))) throw new Fail(-2, "Wrong e-mail or password");
            if (!u.active) throw new Fail(-17, "Activate your account from the e-mail we sent");
            String token = UUID.randomUUID().toString();
            s.tokens.put(token, u.id);
            u.deviceId = r.get("deviceId");
            JsonObject o = initData(r, u);
            o.addProperty("email", u.email);
            o.addProperty("token", token);
            return o;
        });
        on("logout", r -> {
            r.me();
            s.tokens.remove(r.token);
            return ok();
        });
        on("changePassword", r -> {
            User u = r.me();
            if (!u.password.equals(r.get("oldPassword"))) throw new Fail(-2, "The current password is wrong");
            String pw = r.get("newPassword");
            if (pw == null || pw.length() < 6) throw Fail.alert("The new password is too short");
            u.password = pw;
            com.google.firebase.auth.FirebaseAuth.setPassword(u.email, pw);
            s.tokens.values().removeIf(id -> id == u.id);
            String token = UUID.randomUUID().toString();
            s.tokens.put(token, u.id);
            JsonObject o = ok();
            o.addProperty("token", token);
            return o;
        });
        on("recoveryPassword", r -> {
            User u = s.byEmail(String.valueOf(r.get("email")).trim());
            if (u == null) throw new Fail(-13, "No account with this e-mail");
            u.password = UUID.randomUUID().toString().substring(0, 8);
            com.google.firebase.auth.FirebaseAuth.setPassword(u.email, u.password);
            s.tokens.values().removeIf(id -> id == u.id);
            Pages.mail(u.email, "Your new password: " + u.password);
            return ok();
        });
        on("removeAccount", r -> {
            User u = r.me();
            s.users.remove(u.id);
            s.tokens.values().removeIf(id -> id == u.id);
            s.chills.values().removeIf(c -> c.host == u.id);
            s.chills.values().forEach(c -> c.guests.remove(u.id));
            s.photos.values().removeIf(p -> p.owner == u.id);
            s.notifs.removeIf(n -> n.user == u.id || n.from == u.id);
            s.profileComments.removeIf(c -> c.author == u.id || c.about == u.id);
            s.users.values().forEach(x -> { x.following.remove(u.id); x.blocked.remove(u.id); });
            com.google.firebase.auth.FirebaseAuth.deleteAccount(u.email);
            return ok();
        });
        on("getActivateAccount", r -> { r.me().deactivated = false; return ok(); });
        on("getDesactivateAccount", r -> { r.me().deactivated = true; return ok(); });
        on("updatePushCode", r -> { r.me().pushToken = r.get("token"); return ok(); });
        on("updateUserLocation", r -> {
            User u = r.me();
            if (r.dbl("latitude") == null || r.dbl("longitude") == null) throw new Fail(-1, "No location");
            u.lat = r.dbl("latitude");
            u.lon = r.dbl("longitude");
            return ok();
        });
        on("getInitLoadData", r -> initData(r, r.user));

        // ---- profile
        on("createProfile", r -> {
            User u = r.me();
            String nick = u.profile != null ? u.nick() : r.get("nick");
            if (nick == null || !nick.matches("[\\w.-]{3,30}")) throw Fail.alert("Choose a nick of 3 to 30 letters or digits");
            User holder = s.byNick(nick);
            if (holder != null && holder != u) throw new Fail(-6, "This nick is taken");
            JsonObject p = u.profile == null ? new JsonObject() : u.profile;
            p.addProperty("nick", nick);
            for (String k : INT_FIELDS) if (r.get(k) != null && !r.get(k).isEmpty()) p.addProperty(k, r.num(k));
            for (String k : PROFILE_FIELDS) if (r.get(k) != null) {
                if (k.startsWith("fecha")) p.addProperty(k, Long.parseLong(r.get(k)));
                else p.addProperty(k, r.get(k));
            }
            if (!p.has("tipo")) throw Fail.alert("Choose a profile type");
            // The swinger app sends no tribe; like a column default it reads 0 (its edit form restores it).
            if (!p.has("tribuUrbana")) p.addProperty("tribuUrbana", 0);
            String foto = saveImage("avatar", r.get("foto"), nick + "_" + s.next() + ".jpg");
            if (foto != null) p.addProperty("foto", foto);
            u.profile = p;
            return with("profile", s.chiller(u, u));
        });
        on("getChiller", r -> {
            User v = r.me();
            User u = other(r, "nick");
            if (u != v && u.blocked.contains(v.id)) throw Fail.alert("This profile is not available");
            JsonObject c = s.chiller(u, v);
            long now = System.currentTimeMillis();
            c.add("chills", chillList(s.chills.values().stream().filter(x -> x.host == u.id && x.fin() > now && !x.cancelled && visible(x, v))
                    .collect(Collectors.toList()), v, r));
            return with("chiller", c);
        });
        on("getChillers", r -> {
            User v = r.me();
            Filter f = new Filter(r, v);
            return with("chillers", people(s.users.values().stream().filter(f::matches)
                    .sorted(Comparator.comparingDouble(u -> Store.km(u.lat, u.lon, v.lat, v.lon) < 0 ? 1e9 : Store.km(u.lat, u.lon, v.lat, v.lon))), v));
        });
        on("getFollowers", r -> {
            User v = r.me();
            User u = other(r, "nick");
            String[] kinds = {"chico", "chica", "pareja", "club", "partner"};
            // no kind chosen (no chillers filter saved yet, the app sends them all 0): filter by none
            if (java.util.Arrays.stream(kinds).noneMatch(k -> "1".equals(r.get(k)))) for (String k : kinds) r.p.put(k, "1");
            Filter f = new Filter(r, v);
            Chill c = r.get("idChills") == null ? null : s.chills.get(r.num("idChills"));
            return with("followers", people(s.users.values().stream().filter(x -> x.following.contains(u.id) && f.matches(x)
                    && (c == null || !c.guests.containsKey(x.id))), v));
        });
        on("getFollowing", r -> {
            User v = r.me();
            User u = other(r, "nick");
            return with("following", people(u.following.stream().map(s.users::get).filter(Objects::nonNull), v));
        });
        on("likeUsuario", r -> {
            User v = r.me(), u = other(r, "nick");
            if (u == v || s.blockedBetween(u, v)) throw new Fail(-8, "Not allowed");
            if (v.following.add(u.id)) notify(u, v, "notification_type_new_follower", "0", v.nick() + " follows you");
            return ok();
        });
        on("unLikeUsuario", r -> { r.me().following.remove(other(r, "nick").id); return ok(); });
        on("bloqUser", r -> {
            User v = r.me(), u = other(r, "nick");
            v.blocked.add(u.id);
            v.following.remove(u.id);
            u.following.remove(v.id);
            return ok();
        });
        on("unBloqUser", r -> { r.me().blocked.remove(other(r, "nick").id); return ok(); });
        on("getUsuariosBloq", r -> {
            User v = r.me();
            return with("usuariosBloq", Store.array(v.blocked.stream().map(s.users::get).filter(Objects::nonNull)
                    .map(u -> s.chiller(u, v)).collect(Collectors.toList())));
        });
        on("setVisitUsuario", r -> {
            User v = r.me(), u = other(r, "nick");
            if (u != v) {
                u.visitors.remove(v.id);
                u.visitors.put(v.id, System.currentTimeMillis());
            }
            return ok();
        });
        on("getVisitsUsuario", r -> {
            User v = r.me();
            JsonArray a = new JsonArray();
            v.visitors.forEach((id, t) -> { User u = s.users.get(id); if (u != null && !s.blockedBetween(u, v)) a.add(s.person(u, t)); });
            return with("visits", a);
        });
        on("getComentarios", r -> profileComments(other(r, "nick"), r.me()));
        on("setComentario", r -> {
            User v = r.me(), u = other(r, "nick");
            String text = r.get("texto");
            if (u == v || text == null || text.trim().isEmpty()) throw Fail.alert("You can only comment on other profiles");
            if (s.blockedBetween(u, v)) throw Fail.alert("This profile is not available");
            s.profileComments.removeIf(c -> c.about == u.id && c.author == v.id);
            Note n = new Note();
            n.id = s.next();
            n.author = v.id;
            n.about = u.id;
            n.text = text.trim();
            s.profileComments.add(n);
            notify(u, v, "notification_type_new_valoration", "5", v.nick() + " wrote about you");
            return profileComments(u, v);
        });
        on("deleteUsuarioComentario", r -> {
            User v = r.me();
            int id = r.num("idComentario");
            if (!s.profileComments.removeIf(c -> c.id == id && (c.author == v.id || c.about == v.id || admin(v))))
                throw Fail.alert("This comment cannot be deleted");
            return ok();
        });

        // ---- chills
        on("createChill", r -> {
            User v = r.me();
            if (v.profile == null) throw Fail.alert("Complete your profile first");
            boolean update = r.get("idChills") != null && !r.get("idChills").isEmpty();
            Chill c;
            if (update) {
                c = s.chills.get(r.num("idChills"));
                if (c == null || c.host != v.id) throw Fail.alert("Only the host can edit this chill");
            } else {
                if (!v.subscribed() && !v.freeWeek()) throw new Fail(-19, "A subscription is needed to create chills");
                c = new Chill();
                c.id = s.next();
                c.host = v.id;
            }
            long ini = Long.parseLong(r.get("fechaIni")), fin = Long.parseLong(r.get("fechaFin"));
            if (r.get("titulo") == null || r.get("titulo").trim().isEmpty()) throw Fail.alert("The chill needs a title");
            if (fin <= ini) throw Fail.alert("The chill must end after it starts");
            if (r.dbl("latitud") == null || r.dbl("longitud") == null) throw Fail.alert("Choose where the chill is");
            JsonObject d = c.data;
            for (String k : new String[]{"titulo", "descrip", "latitud", "longitud", "privado", "direccion", "direccionAmpliada", "chillRecordatorio", "timezone"})
                if (r.get(k) != null) d.addProperty(k, r.get(k));
            d.addProperty("fechaIni", ini);
            d.addProperty("fechaFin", fin);
            for (String k : new String[]{"bote", "boteW", "boteM"}) d.addProperty(k, r.dbl(k) == null ? 0 : r.dbl(k));
            if (r.get("numEntradasTotales") != null) d.addProperty("numEntradasTotales", r.num("numEntradasTotales"));
            JsonArray tags = new JsonArray();
            if (r.get("tags") != null) for (String code : r.get("tags").split(",")) {
                JsonObject t = Catalogue.tag(code.trim());
                if (t != null) tags.add(t);
            }
            d.add("tags", tags);
            String foto = saveImage("chill", r.get("foto"), c.id + "_" + s.next() + ".jpg");
            if (foto != null) d.addProperty("foto", foto);
            s.chills.put(c.id, c);
            if (r.get("nicks") != null) for (String nick : r.get("nicks").split(",")) {
                User g = s.byNick(nick.trim());
                if (g == null || g == v || c.guests.containsKey(g.id) || s.blockedBetween(g, v)) continue;
                c.guests.put(g.id, new Guest("0"));
                Notif n = notify(g, v, "notification_type_new_meeting", "0", v.nick() + " invites you to " + d.get("titulo").getAsString());
                if (n != null) n.chill = c.id;
            }
            if (update) for (Integer g : c.guests.keySet()) {
                Notif n = notify(s.users.get(g), v, "notification_type_new_meeting", "0", d.get("titulo").getAsString() + " has changed");
                if (n != null) n.chill = c.id;
            }
            JsonObject o = with("chills", upcoming(v, r));
            o.add("misChills", chillList(s.chills.values().stream().filter(x -> x.host == v.id).collect(Collectors.toList()), v, r));
            return o;
        });
        on("deleteChill", r -> {
            User v = r.me();
            Chill c = hosted(r);
            c.cancelled = true;
            for (Integer g : c.guests.keySet()) {
                Notif n = notify(s.users.get(g), v, "notification_type_new_meeting", "0", c.data.get("titulo").getAsString() + " was cancelled");
                if (n != null) n.chill = c.id;
            }
            return ok();
        });
        on("getChill", r -> {
            User v = r.me();
            Chill c = chill(r, "idChill");
            if (!visible(c, v)) throw Fail.alert("This chill is private");
            return with("chill", s.chill(c, v, r.dbl("chillerLat"), r.dbl("chillerLon")));
        });
        on("getChills", r -> with("chills", upcoming(r.me(), r)));
        on("getMyChills", r -> {
            User v = r.me();
            JsonObject o = with("misChills", chillList(s.chills.values().stream().filter(c -> c.host == v.id).collect(Collectors.toList()), v, r));
            o.add("misChillsInvited", chillList(s.chills.values().stream().filter(c -> c.guests.containsKey(v.id)).collect(Collectors.toList()), v, r));
            return o;
        });
        on("requestWanToGoChill", r -> {
            User v = r.me();
            Chill c = chill(r, "idChill");
            if (c.host == v.id || c.guests.containsKey(v.id) || !visible(c, v)) throw Fail.alert("You cannot join this chill");
            if (c.cancelled || c.fin() < System.currentTimeMillis()) throw Fail.alert("This chill is over");
            c.guests.put(v.id, new Guest("1"));
            Notif n = notify(s.users.get(c.host), v, null, "1", v.nick() + " wants to go to " + c.data.get("titulo").getAsString());
            if (n != null) { n.chill = c.id; n.guest = v.id; n.ref = v.nick(); }
            return ok();
        });
        on("deleteWantToGoChill", r -> {
            User v = r.me();
            Chill c = chill(r, "idChill");
            Guest g = c.guests.get(v.id);
            if (g == null || !"1".equals(g.tipoInscripcion)) throw Fail.alert("You have not asked to go");
            c.guests.remove(v.id);
            s.notifs.removeIf(n -> n.chill == c.id && n.guest == v.id && "1".equals(n.tipo) && "0".equals(n.estado));
            return ok();
        });
        on("chillInvitationResponse", r -> {
            User v = r.me();
            Chill c = chill(r, "idChill");
            Guest g = c.guests.get(v.id);
            if (g == null || !"0".equals(g.tipoInscripcion)) throw Fail.alert("You are not invited");
            g.estado = "1".equals(r.get("result")) ? "1" : "-1";
            Notif n = notify(s.users.get(c.host), v, "notification_type_new_meeting", "0",
                    v.nick() + ("1".equals(g.estado) ? " accepted " : " declined ") + c.data.get("titulo").getAsString());
            if (n != null) n.chill = c.id;
            return ok();
        });
        on("noGoChill", r -> {
            User v = r.me();
            Chill c = chill(r, "idChill");
            if (c.guests.remove(v.id) == null) throw new Fail(-8, "Not a guest");
            Notif n = notify(s.users.get(c.host), v, "notification_type_new_meeting", "0", v.nick() + " will not go to " + c.data.get("titulo").getAsString());
            if (n != null) n.chill = c.id;
            return ok();
        });
        on("like", r -> { chill(r, "idChill").likes.add(r.me().id); return ok(); });
        on("unLike", r -> { chill(r, "idChill").likes.remove(r.me().id); return ok(); });
        on("shareChill", r -> {
            User v = r.me();
            Chill c = chill(r, "idChill");
            for (String nick : String.valueOf(r.get("nicks")).split(",")) {
                User u = s.byNick(nick.trim());
                if (u == null) continue;
                c.shares++;
                Notif n = notify(u, v, "notification_type_new_meeting", "0", v.nick() + " shared " + c.data.get("titulo").getAsString());
                if (n != null) n.chill = c.id;
            }
            JsonObject o = new JsonObject();
            o.addProperty("numShares", String.valueOf(c.shares));
            return with("chill", o);
        });
        on("sendChillDifusion", r -> {
            User v = r.me();
            Chill c = hosted(r);
            c.guests.forEach((id, g) -> {
                if ("1".equals(g.estado) && !g.paid) {
                    Notif n = notify(s.users.get(id), v, null, "0", "Remember to pay for " + c.data.get("titulo").getAsString());
                    if (n != null) n.chill = c.id;
                }
            });
            return ok();
        });
        on("saveChillRating", r -> {
            User v = r.me();
            Chill c = chill(r, "idChill");
            int value = r.num("value");
            if (value < 1 || value > 5) throw Fail.alert("Rate from 1 to 5");
            Guest g = c.guests.get(v.id);
            if (g == null || !"1".equals(g.estado)) throw Fail.alert("Only guests can rate a chill");
            c.ratings.put(v.id, new long[]{value, System.currentTimeMillis()});
            notify(s.users.get(c.host), v, "notification_type_new_valoration", "0", v.nick() + " rated " + c.data.get("titulo").getAsString());
            return with("chill", s.chill(c, v, null, null));
        });
        on("getChillsRating", r -> {
            User v = r.me();
            Chill c = chill(r, "idChill");
            JsonArray a = new JsonArray();
            JsonObject o = new JsonObject();
            c.ratings.forEach((id, val) -> {
                JsonObject x = s.person(s.users.get(id), val[1]);
                x.add("nombre", x.remove("nick"));
                x.addProperty("valor", val[0]);
                a.add(x);
                if (id == v.id) o.add("myRating", x);
            });
            o.add("chillsRating", a);
            return o;
        });
        on("getChillMuro", r -> wall(muro(r), r.me()));
        on("setChillMuro", r -> {
            User v = r.me();
            Chill c = muro(r);
            String text = r.get("texto");
            if (text == null || text.trim().isEmpty()) throw Fail.alert("Write something");
            Note n = new Note();
            n.id = s.next();
            n.author = v.id;
            n.about = c.id;
            n.text = text.trim();
            c.wall.add(n);
            List<Integer> readers = new ArrayList<>(List.of(c.host));
            c.guests.forEach((id, g) -> { if ("1".equals(g.estado)) readers.add(id); });
            for (Integer id : readers) {
                Notif x = notify(s.users.get(id), v, null, "4", v.nick() + " wrote on the wall of " + c.data.get("titulo").getAsString());
                if (x != null) x.chill = c.id;
            }
            return wall(c, v);
        });
        on("deleteChillMuroComment", r -> {
            User v = r.me();
            int id = r.num("idChillMuro");
            for (Chill c : s.chills.values())
                if (c.wall.removeIf(n -> n.id == id && (n.author == v.id || c.host == v.id || admin(v)))) return ok();
            throw Fail.alert("This message cannot be deleted");
        });

        // ---- payments and tickets
        on("getSecurePaymentToken", r -> {
            User v = r.me();
            Chill c = chill(r, "idChill");
            Guest g = c.guests.get(v.id);
            if (g == null || !"1".equals(g.estado)) throw Fail.alert("Your place is not confirmed yet");
            if (g.paid) throw Fail.alert("Already paid");
            // The payment intent and its client secret are made up locally in Stripe's
            // "pi_…_secret_…" form, and no call goes to Stripe. The third slot of the stored array
            // stays 0 until test code sets it to 1 through AppTestSupport.confirmPayment, where
            // Stripe would confirm the intent itself.
            String intent = "pi_" + UUID.randomUUID().toString().replace("-", "");
            s.intents.put(intent, new int[]{v.id, c.id, 0});
            JsonObject o = ok();
            o.addProperty("tokenST", intent + "_secret_" + s.next());
            o.addProperty("publicKeyST", "pk_test_local");
            return o;
        });
        // The ephemeral key is built locally with a random secret and a made-up customer id, so
        // Stripe did not issue it.
        on("getEphemeral", r -> {
            User v = r.me();
            JsonObject key = new JsonObject();
            key.addProperty("id", "ephkey_" + s.next());
            key.addProperty("object", "ephemeral_key");
            key.addProperty("secret", "ek_test_" + UUID.randomUUID().toString().replace("-", ""));
            key.addProperty("created", System.currentTimeMillis() / 1000);
            key.addProperty("expires", System.currentTimeMillis() / 1000 + 3600);
            key.addProperty("livemode", false);
            JsonObject cus = new JsonObject();
            cus.addProperty("type", "customer");
            cus.addProperty("id", "cus_" + v.id);
            JsonArray assoc = new JsonArray();
            assoc.add(cus);
            key.add("associated_objects", assoc);
            JsonObject o = ok();
            o.addProperty("ephemeral", key.toString());
            return o;
        });
        on("getPaymentMethod", r -> {
            User v = r.me();
            Chill c = chill(r, "idChill");
            String nonce = String.valueOf(r.get("payment_method_nonce"));
            int[] intent = s.intents.get(nonce.contains("_secret_") ? nonce.substring(0, nonce.indexOf("_secret_")) : nonce);
            if (intent == null || intent[0] != v.id || intent[1] != c.id || intent[2] != 1) throw Fail.alert("The payment was not confirmed");
            s.intents.values().remove(intent);
            Integer total = c.data.has("numEntradasTotales") ? c.data.get("numEntradasTotales").getAsInt() : null;
            if (total != null && total > 0 && c.guests.values().stream().filter(x -> x.paid).count() >= total) throw Fail.alert("Sold out");
            Guest g = c.guests.get(v.id);
            g.paid = true;
            g.ticket = "T" + c.id + "-" + v.id + "-" + UUID.randomUUID().toString().substring(0, 8);
            s.files.put("ticket/" + g.ticket + ".png", Pages.qr(g.ticket));
            Notif n = notify(v, s.users.get(c.host), null, "3", "Your ticket for " + c.data.get("titulo").getAsString());
            if (n != null) { n.chill = c.id; n.titulo = n.texto; } // a ticket row shows its title alone
            return ok();
        });
        on("savePayment", r -> {
            r.me();
            // Any transactionId is accepted as it is and nothing is checked with a payment
            // provider.
            if (r.get("transactionId") == null) throw new Fail(-1, "No transaction");
            return ok();
        });
        on("getTicket", r -> {
            User v = r.me();
            Chill c = chill(r, "idChill");
            Guest g = c.guests.get(v.id);
            if (g == null || g.ticket == null) throw Fail.alert("You have no ticket for this chill");
            JsonObject t = new JsonObject();
            t.addProperty("imgChill", c.data.has("foto") ? "chill/" + c.data.get("foto").getAsString() : "");
            t.addProperty("imgQR", g.ticket + ".png");
            t.addProperty("nick", s.users.get(c.host).nick());
            t.addProperty("title", c.data.get("titulo").getAsString());
            t.addProperty("date", c.ini());
            int tipo = v.profile == null ? 0 : v.profile.get("tipo").getAsInt(); // the guest's price, as ChillManager.getBoteForChill
            t.addProperty("price", c.data.get(tipo == 1 ? "boteM" : tipo == 2 ? "boteW" : "bote").getAsDouble());
            return with("ticket", t);
        });
        on("checkInTicket", r -> {
            User v = r.me();
            String code = String.valueOf(r.get("ticket")).trim();
            for (Chill c : s.chills.values()) for (Guest g : c.guests.values()) if (code.equals(g.ticket)) {
                if (c.host != v.id) throw Fail.alert("This ticket is for another chill");
                if (g.checkIn) throw Fail.alert("This ticket was already used");
                g.checkIn = true;
                JsonArray a = new JsonArray();
                c.guests.forEach((id, x) -> {
                    if (!x.paid) return;
                    JsonObject o = new JsonObject();
                    o.addProperty("nick", s.users.get(id).nick());
                    o.addProperty("checkIn", x.checkIn ? 1 : 0);
                    a.add(o);
                });
                return with("usuarios", a);
            }
            throw Fail.alert("This ticket is not valid");
        });
        on("setReceiptData", r -> {
            r.me();
            // Only Google Play confirms a purchase token, and it cannot be reached here: no receipt is
            // confirmed, so no request makes a user premium (tests set a subscriber's subUntil/subLevel).
            throw new Fail(-1, "Google Play did not confirm this purchase");
        });
        on("checkAffiliateCode", r -> {
            User v = r.me();
            String code = String.valueOf(r.get("codigo")).trim();
            if (s.users.values().stream().noneMatch(u -> u != v && code.equalsIgnoreCase(u.affiliateCode))) throw new Fail(-7, "Unknown code");
            return ok();
        });
        on("checkClubCode", r -> {
            r.me();
            if (!s.clubCodes.remove(String.valueOf(r.get("codigo")).trim())) throw new Fail(-7, "Unknown code");
            return ok();
        });

        // ---- gallery and photocall
        on("getUsuariosFotos", r -> {
            User v = r.me(), u = other(r, "nick");
            boolean all = u == v || "1".equals(u.galleryAccess.get(v.id)) || admin(v);
            return with("usuariosFotos", Store.array(s.photos.values().stream().filter(p -> p.owner == u.id && (p.publica || all))
                    .map(p -> s.photo(p, v)).collect(Collectors.toList())));
        });
        on("uploadGalleryPhoto", r -> upload(r, saveImage("gallery", r.get("foto"), s.seq + "_" + r.me().id + ".jpg")));
        on("uploadGalleryVideo", r -> {
            byte[] video = r.files.get("file");
            if (video == null || video.length == 0) throw Fail.alert("No video received");
            String name = s.seq + "_" + r.me().id + ".mp4";
            s.files.put("gallery/" + name, video);
            return upload(r, name);
        });
        on("removeUsuariosFotos", r -> {
            User v = r.me();
            for (String id : String.valueOf(r.get("idUsuariosFotos")).split(","))
                s.photos.values().removeIf(p -> String.valueOf(p.id).equals(id.trim()) && p.owner == v.id);
            return ok();
        });
        on("adminRemoveUsuariosFotos", r -> {
            User v = r.me();
            if (!admin(v)) throw Fail.alert("Only admins can do this");
            Photo p = photo(r.num("idUsuariosFotos"));
            s.photos.remove(p.id);
            notify(s.users.get(p.owner), v, null, "0", "A photo of yours was removed: " + r.get("motivo"));
            return ok();
        });
        on("togglePhotoSegment", r -> {
            Photo p = photo(r.num("idUsuariosFoto"));
            if (p.owner != r.me().id) throw Fail.alert("Not your photo");
            p.publica = "1".equals(r.get("publica"));
            return ok();
        });
        on("likeUsuariosFotos", r -> {
            User v = r.me();
            Photo p = photo(r.num("idUsuariosFotos"));
            if (p.likes.put(v.id, System.currentTimeMillis()) == null) {
                Notif n = notify(s.users.get(p.owner), v, "notification_type_like_photo", "6", v.nick() + " likes your photo");
                if (n != null) n.ref = String.valueOf(p.id);
            }
            return ok();
        });
        on("unlikeUsuariosFotos", r -> { photo(r.num("idUsuariosFotos")).likes.remove(r.me().id); return ok(); });
        on("getPhotoLikes", r -> {
            User v = r.me();
            JsonArray a = new JsonArray();
            photo(r.num("idUsuariosFotos")).likes.forEach((id, t) -> { User u = s.users.get(id); if (u != null && !s.blockedBetween(u, v)) a.add(s.person(u, t)); });
            return with("likes", a);
        });
        on("getComentariosUsuariosFotos", r -> photoComments(photo(r.num("idUsuariosFotos")), r.me()));
        on("setComentariosUsuariosFotos", r -> {
            User v = r.me();
            Photo p = photo(r.num("idUsuariosFotos"));
            String text = r.get("comentario");
            if (text == null || text.trim().isEmpty()) throw Fail.alert("Write something");
            Note n = new Note();
            n.id = s.next();
            n.author = v.id;
            n.about = p.id;
            n.text = text.trim();
            p.comments.add(n);
            Notif x = notify(s.users.get(p.owner), v, "notification_type_photo", "6", v.nick() + " commented on your photo");
            if (x != null) x.ref = String.valueOf(p.id);
            return photoComments(p, v);
        });
        on("deleteComentarUsuariosFotos", r -> {
            User v = r.me();
            Photo p = photo(r.num("idUsuariosFotos"));
            int id = r.num("idUsuariosFotosComentarios");
            if (!p.comments.removeIf(n -> n.id == id && (n.author == v.id || p.owner == v.id))) throw Fail.alert("You cannot delete this comment");
            return ok();
        });
        on("requestGalleryAcces", r -> {
            User v = r.me(), u = other(r, "nick");
            if (u == v || s.blockedBetween(u, v)) throw Fail.alert("Not allowed");
            if ("1".equals(u.galleryAccess.get(v.id))) return ok();
            u.galleryAccess.put(v.id, "0");
            Notif n = notify(u, v, "notification_type_gallery_permissions", "2", v.nick() + " asks to see your private photos");
            if (n != null) { n.guest = v.id; n.ref = v.nick(); }
            return ok();
        });
        on("acceptAccessGallery", r -> galleryAnswer(r.me(), other(r, "nick"), "1"));
        on("denyAccessGallery", r -> galleryAnswer(r.me(), other(r, "nick"), "-1"));
        on("getGalleryRequests", r -> {
            User v = r.me();
            JsonArray a = new JsonArray();
            v.galleryAccess.forEach((id, st) -> {
                User u = s.users.get(id);
                if (u == null) return;
                JsonObject o = s.chiller(u, v);
                o.addProperty("galeriaPermitida", st);
                a.add(o);
            });
            return with("galeriaRequests", a);
        });
        on("getPhotocall", r -> {
            User v = r.me();
            List<Photo> list = s.photos.values().stream().filter(p -> p.publica && !s.blockedBetween(s.users.get(p.owner), v))
                    .sorted(Comparator.comparingLong((Photo p) -> p.time).reversed()).collect(Collectors.toList());
            return with("photocall", Store.array(list.stream().map(p -> s.photo(p, v)).collect(Collectors.toList())));
        });

        // ---- notifications
        on("getMyNotifications", r -> notifications(r.me(), "1".equals(r.get("onlyTickets"))));
        on("notificationRead", r -> {
            User v = r.me();
            String id = String.valueOf(r.get("idNotificacion"));
            s.notifs.stream().filter(n -> n.user == v.id && ("-1".equals(id) || String.valueOf(n.id).equals(id))).forEach(n -> n.read = true);
            return counters(v);
        });
        on("deleteNotification", r -> {
            User v = r.me();
            String id = String.valueOf(r.get("idNotificacion"));
            s.notifs.removeIf(n -> n.user == v.id && ("-1".equals(id) ? !"3".equals(n.tipo) : String.valueOf(n.id).equals(id)));
            return notifications(v, false);
        });
        on("processNotif", r -> {
            User v = r.me();
            int id = r.num("idNotificacion");
            Notif n = s.notifs.stream().filter(x -> x.id == id && x.user == v.id).findFirst().orElseThrow(() -> Fail.alert("This notification does not exist"));
            if (!"0".equals(n.estado)) throw Fail.alert("Already answered");
            String answer = "1".equals(r.get("estado")) ? "1" : "-1";
            User from = s.users.get(n.from);
            if ("1".equals(n.tipo)) {
                Chill c = s.chills.get(n.chill);
                Guest g = c == null ? null : c.guests.get(n.guest);
                if (g == null) throw Fail.alert("The request was withdrawn");
                g.estado = answer;
                Notif x = notify(from, v, "notification_type_new_meeting", "0",
                        v.nick() + ("1".equals(answer) ? " accepted you at " : " declined you at ") + c.data.get("titulo").getAsString());
                if (x != null) x.chill = c.id;
            } else if ("2".equals(n.tipo)) {
                galleryAnswer(v, from, answer);
            } else throw Fail.alert("Nothing to answer");
            n.estado = answer;
            n.read = true;
            n.texto = "1".equals(answer) ? "Accepted" : "Refused";
            n.color = "1".equals(answer) ? "2E7D32" : "C62828";
            return notifications(v, false);
        });
        on("getNotificationSettings", r -> {
            JsonObject o = new JsonObject();
            r.me().settings.forEach(o::addProperty);
            return with("notificationSettings", o);
        });
        on("setNotificationSettings", r -> {
            User v = r.me();
            for (String k : Store.SETTINGS) if (r.get(k) != null) v.settings.put(k, "1".equals(r.get(k)) ? 1 : 0);
            return ok();
        });
    }

    private static JsonObject upload(Req r, String foto) {
        User v = r.me();
        if (foto == null) throw Fail.alert("No photo received");
        Photo p = new Photo();
        p.id = s.next();
        p.owner = v.id;
        p.foto = foto;
        p.publica = "1".equals(r.get("publica"));
        s.photos.put(p.id, p);
        for (User u : s.users.values()) if (u.following.contains(v.id)) {
            Notif n = notify(u, v, "notification_type_uploaded_photo", "6", v.nick() + " uploaded a photo");
            if (n != null) n.ref = String.valueOf(p.id);
        }
        return with("usuarioFoto", s.photo(p, v));
    }

    private static JsonObject galleryAnswer(User owner, User asker, String answer) {
        if (asker == null || !owner.galleryAccess.containsKey(asker.id)) throw Fail.alert("No request from this user");
        owner.galleryAccess.put(asker.id, answer);
        for (Notif n : s.notifs) if (n.user == owner.id && n.guest == asker.id && "2".equals(n.tipo)) n.estado = answer;
        if ("1".equals(answer)) notify(asker, owner, "notification_type_gallery_permissions", "0", owner.nick() + " lets you see the private photos");
        return ok();
    }

    private static Chill muro(Req r) {
        User v = r.me();
        Chill c = chill(r, "idChill");
        Guest g = c.guests.get(v.id);
        if (c.host != v.id && !admin(v) && (g == null || !"1".equals(g.estado))) throw Fail.alert("Only the host and the guests see the wall");
        return c;
    }

    private static JsonObject wall(Chill c, User v) {
        JsonArray a = new JsonArray();
        for (Note n : c.wall) {
            User u = s.users.get(n.author);
            if (u == null || s.blockedBetween(u, v)) continue;
            JsonObject o = s.person(u, n.time);
            o.addProperty("valor", n.text);
            o.addProperty("idChillMuro", n.id);
            a.add(o);
        }
        return with("chillMuro", a);
    }

    private static JsonObject profileComments(User about, User v) {
        JsonArray a = new JsonArray();
        for (Note n : s.profileComments) {
            User u = s.users.get(n.author);
            if (n.about != about.id || u == null || s.blockedBetween(u, v)) continue;
            JsonObject o = s.person(u, n.time);
            o.addProperty("valor", n.text);
            o.addProperty("idComentario", n.id);
            a.add(o);
        }
        return with("usuariosComentario", a);
    }

    private static JsonObject photoComments(Photo p, User v) {
        JsonArray a = new JsonArray();
        for (Note n : p.comments) {
            User u = s.users.get(n.author);
            if (u == null || s.blockedBetween(u, v)) continue;
            JsonObject o = s.person(u, n.time);
            o.addProperty("comentario", n.text);
            o.addProperty("idUsuariosFotosComentarios", n.id);
            o.addProperty("idUsuariosFotos", p.id);
            o.addProperty("idUsuario", u.id);
            a.add(o);
        }
        return with("comentarios", a);
    }

    /** The chillers/followers search filters the app sends. */
    static class Filter {
        final Req r;
        final User v;
        Filter(Req r, User v) { this.r = r; this.v = v; }

        boolean matches(User u) {
            if (u.profile == null || u.deactivated || u.id == v.id || s.blockedBetween(u, v)) return false;
            int tipo = u.profile.get("tipo").getAsInt();
            String[] kinds = {null, "chico", "chica", "pareja", "club", "partner"};
            if (tipo < 1 || tipo > 5 || !"1".equals(r.get(kinds[tipo]))) return false;
            if (!eq("pais", u) || !eq("provincia", u)) return false;
            if (tipo >= 4) return true;
            if (!eq("complexion", u) || !eq("tribuUrbana", u)) return false;
            if (!eq(tipo == 2 ? "prefSexualChica" : "prefSexual", "prefSexual", u)) return false;
            if (!range("Peso", "peso", u) || !range("Altura", "altura", u)) return false;
            if (u.profile.has("fechaNacimiento")) {
                double age = (System.currentTimeMillis() - u.profile.get("fechaNacimiento").getAsLong()) / 31557600000.0;
                String sfx = tipo == 2 && r.get("minEdadChica") != null ? "EdadChica" : "Edad";
                if (r.dbl("min" + sfx) != null && age < r.dbl("min" + sfx)) return false;
                if (r.dbl("max" + sfx) != null && age >= r.dbl("max" + sfx) + 1) return false;
            }
            Double max = r.dbl("maxDistancia");
            double km = Store.km(u.lat, u.lon, v.lat, v.lon);
            return max == null || max >= 2000 || km < 0 || km <= max;
        }

        private boolean eq(String key, User u) { return eq(key, key, u); }

        private boolean eq(String key, String field, User u) {
            String want = r.get(key);
            return want == null || want.isEmpty() || (u.profile.has(field) && want.equals(u.profile.get(field).getAsString()));
        }

        private boolean range(String key, String field, User u) {
            if (!u.profile.has(field)) return true;
            double x = u.profile.get(field).getAsDouble();
            Double min = r.dbl("min" + key), max = r.dbl("max" + key);
            return (min == null || x >= min) && (max == null || x <= max);
        }
    }
}
