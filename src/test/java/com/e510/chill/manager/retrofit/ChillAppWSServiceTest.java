/*
 * Calls ChillAppWSService directly through Retrofit against a ChillServer started for each test,
 * and decodes every reply with VXResponse.mapResponse. The tests check the codes the jobs depend
 * on: 0 for success, -6 for a repeated registration, -2 for a wrong password, -4 for an unknown or
 * replaced token, and -20 with the alert text as description. The bearer field carries the session
 * token from one call to the next.
 */
package com.e510.chill.manager.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.e510.libcommunication.network.VXResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import chillserver.ChillServer;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The API as the jobs call it, against the stand-in server: envelope, codes and session rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChillAppWSServiceTest {
    private ChillAppWSService api;
    /**
     * The token sent as a Bearer header; null sends no header. The interceptor reads the field on
     * every request, so setting it between calls changes the next request.
     */
    private String bearer;

    @Before
    public void setUp() throws Exception {
        // Passes 0 and reads the actual port back from ChillServer.port() to build the base URL.
        ChillServer.start(0);
        // As VXRetrofit builds it: Gson converter, stored headers added by an interceptor.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(bearer == null ? chain.request()
                : chain.request().newBuilder().header("Authorization", "Bearer " + bearer).build())).build();
        api = new Retrofit.Builder().client(client).baseUrl("http://127.0.0.1:" + ChillServer.port() + "/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(ChillAppWSService.class);
    }

    @After
    public void tearDown() {
        ChillServer.stop();
    }

    private static HashMap<String, String> map(String... kv) {
        HashMap<String, String> m = new HashMap<>();
        // Takes key and value pairs in order; an odd count fails on the missing last value.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private VXResponse login(String email, String password) throws Exception {
        VXResponse r = VXResponse.mapResponse(api.login(map("username", email, "password", password)).execute());
        // Only a successful login replaces bearer, so after a failed login the earlier token stays
        // in place.
        if (r.code == 0) bearer = new JSONObject(r.respObj).getString("token");
        return r;
    }

    @Test
    public void registerThenLoginGivesTokenAndInitData() throws Exception {
        assertEquals(0, VXResponse.mapResponse(api.register(map("email", "ana@x.es", "password", "secret1")).execute()).code);
        // Registering the same email a second time answers -6.
        assertEquals(-6, VXResponse.mapResponse(api.register(map("email", "ana@x.es", "password", "secret1")).execute()).code);
        assertEquals(-2, login("ana@x.es", "wrong").code);
        JSONObject o = new JSONObject(login("ana@x.es", "secret1").respObj);
        assertEquals("ana@x.es", o.getString("email"));
        // The login reply also carries the email and five profile types.
        assertEquals(5, o.getJSONArray("usuariosTipos").length());
    }

    @Test
    public void staleTokenGetsMinus4AndChangePasswordRenewsIt() throws Exception {
        api.register(map("email", "bo@x.es", "password", "secret1")).execute();
        bearer = "stale";
        assertEquals(-4, VXResponse.mapResponse(api.getChills(map()).execute()).code);
        login("bo@x.es", "secret1");
        String old = bearer;
        // A Call<ResponseBody> method decodes to the same envelope.
        VXResponse r = VXResponse.mapResponse(api.changePassword(map("oldPassword", "secret1", "newPassword", "secret2")).execute());
        assertEquals(0, r.code);
        bearer = new JSONObject(r.respObj).getString("token");
        assertNotEquals(old, bearer);
        assertEquals(0, VXResponse.mapResponse(api.getChills(map()).execute()).code);
        // After the change the old token is rejected with -4, while the new token is accepted.
        bearer = old;
        assertEquals(-4, VXResponse.mapResponse(api.getChills(map()).execute()).code);
    }

    @Test
    public void minus20CarriesTheAlertAsDescription() throws Exception {
        api.register(map("email", "cy@x.es", "password", "secret1")).execute();
        login("cy@x.es", "secret1");
        // A Call<JsonObject> method: the alert text replaces the description.
        VXResponse r = VXResponse.mapResponse(api.setVisitUsuario(map("nick", "nobody")).execute());
        assertEquals(-20, r.code);
        assertEquals("This user does not exist", r.description);
    }
}
