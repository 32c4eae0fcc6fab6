// Stand-in for the app's server (not the real one): the option lists the app caches from the init
// data (profile types, preferences, reminders, tags, countries and provinces).
package chillserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class Catalogue {
    static final String[][] TAGS = {{"1", "Party", "1"}, {"2", "Live music", "1"}, {"3", "Dinner", "0"}, {"4", "Drinks", "0"}, {"5", "Outdoors", "0"}};
    static final String[][] TITLES = {{"11", "Dinner with friends", "2"}, {"12", "Party night", "1"}};
    static final String[][] COUNTRIES = {{"1", "Spain", "ES"}, {"2", "Portugal", "PT"}, {"3", "France", "FR"}};
    /** idProvincia, idPais, nombre, latitude, longitude of its capital. */
    static final String[][] PROVINCES = {{"1", "1", "Madrid", "40.4168", "-3.7038"}, {"2", "1", "Barcelona", "41.3874", "2.1686"},
            {"3", "1", "Valencia", "39.4699", "-0.3763"}, {"4", "1", "Sevilla", "37.3891", "-5.9845"}, {"5", "1", "Bizkaia", "43.2630", "-2.9350"},
            {"6", "2", "Lisboa", "38.7223", "-9.1393"}, {"7", "2", "Porto", "41.1579", "-8.6291"}, {"8", "3", "Paris", "48.8566", "2.3522"}};

    static void fill(JsonObject o) {
        o.add("usuariosTipos", options("1", "Man", "2", "Woman", "3", "Couple", "4", "Club", "5", "Partner"));
        o.add("usuariosPrefSexual", options("1", "Heterosexual", "2", "Homosexual", "3", "Bisexual"));
        o.add("usuariosComplexion", options("1", "Slim", "2", "Average", "3", "Athletic", "4", "Curvy"));
        o.add("usuariosTribuUrbana", options("1", "Classic", "2", "Sporty", "3", "Alternative", "4", "Geek"));
        o.add("usuariosAlturas", range(140, 210, 5));
        o.add("usuariosPesos", range(40, 150, 5));
        o.add("chillsRecordatorios", options("1", "1 hour before", "2", "1 day before", "3", "1 week before"));
        o.addProperty("textoCompartir", "Join me on Chill!");
        o.addProperty("textoPopupCrearChill", "Tell people what your chill is about, where and when.");
        o.addProperty("textoPopupFotoPerfil", "Your profile photo must show your face.");
        o.addProperty("textoPopupFotosGaleria", "Private photos are shown only to the people you allow.");
        o.addProperty("minPrecioParty", "5");
        JsonArray tags = new JsonArray(), titles = new JsonArray(), countries = new JsonArray(), provinces = new JsonArray();
        for (String[] t : TAGS) tags.add(tag(t));
        for (String[] t : TITLES) titles.add(tag(t));
        for (String[] c : COUNTRIES) {
            JsonObject x = new JsonObject();
            x.addProperty("idPais", Integer.parseInt(c[0]));
            x.addProperty("name", c[1]);
            x.addProperty("iso", c[2]);
            countries.add(x);
        }
        for (String[] p : PROVINCES) {
            JsonObject x = new JsonObject();
            x.addProperty("idProvincia", Integer.parseInt(p[0]));
            x.addProperty("idPais", Integer.parseInt(p[1]));
            x.addProperty("nombre", p[2]);
            provinces.add(x);
        }
        o.add("chillsTags", tags);
        o.add("chillsTitulos", titles);
        o.add("paises", countries);
        o.add("provincias", provinces);
    }

    static JsonObject tag(String code) {
        for (String[] t : TAGS) if (t[0].equals(code)) return tag(t);
        return null;
    }

    private static JsonObject tag(String[] t) {
        JsonObject x = new JsonObject();
        x.addProperty("codigo", Integer.parseInt(t[0]));
        x.addProperty("descrip", t[1]);
        x.addProperty("tipo", Integer.parseInt(t[2]));
        x.addProperty("activoSiempre", 0);
        return x;
    }

    private static JsonArray options(String... pairs) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < pairs.length; i += 2) {
            JsonObject x = new JsonObject();
            x.addProperty("codigo", pairs[i]);
            x.addProperty("descrip", pairs[i + 1]);
            a.add(x);
        }
        return a;
    }

    private static JsonArray range(int from, int to, int step) {
        JsonArray a = new JsonArray();
        for (int v = from; v <= to; v += step) {
            JsonObject x = new JsonObject();
            x.addProperty("codigo", String.valueOf(v));
            x.addProperty("descrip", String.valueOf(v));
            a.add(x);
        }
        return a;
    }
}
