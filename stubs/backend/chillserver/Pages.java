// Stand-in for the app's server (not the real one): the web pages the app's web views open, the
// reverse-geocoding answer JobGetAddress reads, ticket QR images, and an outbox standing in for e-mail.
package chillserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class Pages {
    /** When set, new accounts answer 1 and wait for the link sent to the outbox. */
    public static volatile boolean activationRequired;
    /** Mails the server would send (activation links, new passwords), newest last. */
    public static final List<String> OUTBOX = new ArrayList<>();

    static void mail(String to, String text) {
        synchronized (OUTBOX) {
            OUTBOX.add(to + ": " + text);
        }
        System.out.println("[chillserver] mail to " + to + ": " + text);
    }

    static String page(String path, Map<String, String> q) {
        Store s = ChillServer.store;
        switch (path) {
            case "open/terms":
                return html("Terms of use", "<p>Chill is for adults. Be respectful; abusive profiles, photos and comments are removed.</p>");
            case "open/privacy":
                return html("Privacy", "<p>Your profile is shown to other users. Private photos are shown only to the people you allow.</p>");
            case "open/clubTerms":
                return html("Club terms", "<p>Clubs publish their own parties and sell tickets through Chill.</p>");
            case "open/micuenta":
                return html("Payments", "<p>Ticket sales of your chills are paid to the account you set up with us.</p>");
            case "open/micodigo":
                return html("Affiliate code", "<p>Share your affiliate code: each subscription made with it counts for you.</p>");
            case "open/activate":
                synchronized (s) {
                    for (Store.User u : s.users.values()) if (u.activation != null && u.activation.equals(q.get("code"))) {
                        u.active = true;
                        u.activation = null;
                        return html("Account active", "<p>" + esc(u.email) + " can now log in.</p>");
                    }
                }
                return html("Unknown link", "<p>This activation link is not valid.</p>");
            case "validarPerfiles":
                StringBuilder b = new StringBuilder("<ul>");
                synchronized (s) {
                    for (Store.User u : s.users.values()) if (u.profile != null)
                        b.append("<li>").append(esc(u.nick())).append(" (").append(esc(u.email)).append(")").append(u.deactivated ? " deactivated" : "").append("</li>");
                }
                return html("Profiles", b.append("</ul>").toString());
            default:
                return null;
        }
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;");
    }

    /** Reverse geocoding: a known chill address at that spot, else the nearest province of the catalogue. */
    static String geocode(Map<String, String> q) {
        JsonObject o = new JsonObject();
        JsonArray results = new JsonArray();
        o.add("results", results);
        double lat, lon;
        try {
            String[] ll = q.get("latlng").split(",");
            lat = Double.parseDouble(ll[0]);
            lon = Double.parseDouble(ll[1]);
        } catch (RuntimeException e) {
            o.addProperty("status", "INVALID_REQUEST");
            return o.toString();
        }
        // Any key that is not empty passes here, while the Geocoding API also answers
        // REQUEST_DENIED for a key it does not accept.
        if (q.get("key") == null || q.get("key").isEmpty()) {
            o.addProperty("status", "REQUEST_DENIED");
            return o.toString();
        }
        String address = null;
        Store s = ChillServer.store;
        synchronized (s) {
            for (Store.Chill c : s.chills.values())
                if (c.data.has("direccion") && Store.km(lat, lon, c.data.get("latitud").getAsDouble(), c.data.get("longitud").getAsDouble()) < 0.05)
                    address = c.data.get("direccion").getAsString();
        }
        // The Geocoding API resolves any point against its map data. Here an answer comes only
        // from a chill address within 50 metres or a catalogue province centre within 150 km;
        // anything else gives ZERO_RESULTS.
        if (address == null) {
            String[] best = null;
            double bestKm = 150;
            for (String[] p : Catalogue.PROVINCES) {
                double km = Store.km(lat, lon, Double.parseDouble(p[3]), Double.parseDouble(p[4]));
                if (km < bestKm) { bestKm = km; best = p; }
            }
            if (best != null) address = best[2] + ", " + Catalogue.COUNTRIES[Integer.parseInt(best[1]) - 1][1];
        }
        o.addProperty("status", address == null ? "ZERO_RESULTS" : "OK");
        if (address != null) {
            // At most one result is made, and it holds only formatted_address, whereas Geocoding
            // API results also carry address_components, geometry, place_id and types.
            JsonObject r = new JsonObject();
            r.addProperty("formatted_address", address);
            results.add(r);
        }
        return o.toString();
    }

    /** A PNG QR code of the ticket code, as the host's scanner reads it. */
    static byte[] qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
        for (int x = 0; x < m.getWidth(); x++)
            for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
