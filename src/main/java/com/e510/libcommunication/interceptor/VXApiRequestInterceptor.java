/*
 * Adds fixed SOAP headers to every outgoing request and, once a shared NTLM authenticator is set,
 * answers the server's authentication challenge by re-sending the request. A Basic challenge is
 * retried once with Basic credentials. A bare NTLM challenge gets a type-1 negotiation message and
 * then the new challenge is read. A challenge that carries data after "NTLM " gets the
 * authorization built by the authenticator. The token field is state kept across calls: while it
 * is non-null it is put on each request as the Authorization header.
 */
package com.e510.libcommunication.interceptor;

import android.util.Log;

import com.e510.libcommunication.http.VXNTLMAuthenticator;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Meant to be added as an OkHttp interceptor; one instance may see many requests, and they all
 * share its token.
 */
public class VXApiRequestInterceptor implements Interceptor {

    private String token;
    private String action;
    private VXNTLMAuthenticator authenticator;

    private String user;
    private String pass;

    /**
     * Without an authenticator, challenges are never answered; the interceptor only adds the
     * headers and any token.
     */
    public VXApiRequestInterceptor(String actionSOAP, String user, String pass) {
        this.action = actionSOAP;
        this.user = user;
        this.pass = pass;
        this.authenticator = null;
    }

    public VXApiRequestInterceptor(String actionSOAP, String user, String pass, VXNTLMAuthenticator sharedNTLMAuthenticator) {
        this.action = actionSOAP;
        this.user = user;
        this.pass = pass;
        this.authenticator = sharedNTLMAuthenticator;
    }

    /**
     * Each retry closes the previous response before proceeding again, so only the last response
     * reaches the caller.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            Request request = chain.request();

            Request.Builder builder = request.newBuilder()
                    .addHeader("SOAPAction", action)
                    .removeHeader("Content-Type")
                    .addHeader("Content-Type", "text/xml;charset=utf-8")
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", "ksoap2-android/2.6.0+")
                    .removeHeader("Accept-Encoding");

            Request requestSOAP = builder.build();

            // A token set from outside, or left over from NTLM step one, replaces any
            // Authorization header already on the request.
            if (null != token) {
                builder = requestSOAP.newBuilder()
                        .removeHeader("Authorization")
                        .addHeader("Authorization", token);
                requestSOAP = builder.build();
            }

            Response response = chain.proceed(requestSOAP);

            VXNTLMAuthenticator ntNtlmAuthenticator = authenticator;  //shared NTLM Authenticator

            if (null == ntNtlmAuthenticator)
                ntNtlmAuthenticator = null;

            // Challenges are read from WWW-Authenticate first and from Proxy-Authenticate only
            // when the first is missing.
            if (null != ntNtlmAuthenticator) {
                Headers h = response.headers();
                String value = h.get("WWW-Authenticate");
                if (value == null)
                    value = h.get("Proxy-Authenticate");

                if (null != value) {

                    //Basic Auth
                    if ((null != value && value.startsWith("Basic realm"))) {
                        // If user or pass is null, the Basic challenge fails both NTLM checks
                        // below, and the original 401 response is returned unchanged.
                        if (null != user && null != pass) {
                            String credential = Credentials.basic(user, pass);

                            requestSOAP = requestSOAP.newBuilder()
                                    .removeHeader("Authorization")
                                    .addHeader("Authorization", credential)
                                    .build();

                            response.close();
                            response = chain.proceed(requestSOAP);
                            return response;
                        }
                    }

                    //NTLM negotiation from Client
                    if ("NTLM".equals(value)) {
                        //negotiation 1
                        String negotiationKey = ntNtlmAuthenticator.getNtlmMsg1();
                        // The "NTLM " token is kept in the field, so other requests sent during
                        // the handshake also carry the negotiation message.
                        if (null != negotiationKey) {

                            token = "NTLM " + negotiationKey;
                            builder = requestSOAP.newBuilder()
                                    .removeHeader("Authorization")
                                    .addHeader("Authorization", token);
                            requestSOAP = builder.build();
                            response.close();
                            response = chain.proceed(requestSOAP);


                            h = response.headers();

                            value = h.get("WWW-Authenticate");
                            if (value == null)
                                value = h.get("Proxy-Authenticate");
                        }
                    }

                    //negotiation 2
                    if (null != value && value.startsWith("NTLM")) {
                        // "NTLM " is five characters, so a longer value holds challenge data; a
                        // bare "NTLM" repeated after step one skips this and returns that
                        // response.
                        if (value.length() > 5) {
                            // Only the Authorization header of the returned request is used; the
                            // retry is built from requestSOAP, so its other headers are kept.
                            Request rNew = ntNtlmAuthenticator.authenticate(null, response); //new request with Authorization

                            //update header from response NTLM Authentication
                            String header = rNew.headers().get("Authorization");

                            //reset authentication
                            token = null;

                            builder = requestSOAP.newBuilder()
                                    .removeHeader("Authorization")
                                    .addHeader("Authorization", header);
                            requestSOAP = builder.build();

                            response.close();
                            response = chain.proceed(requestSOAP);
                        }
                    }
                }
            }
            return response;
        } catch (Exception ex) {
            // Any failure is logged. IOExceptions are rethrown as they are, and other exceptions
            // are wrapped so they fit the intercept signature.
            Log.e("VXApiReqIntercep", String.valueOf(ex.getMessage()), ex);
            if (ex instanceof IOException)
                throw (IOException) ex;
            throw new IOException(ex);
        }
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
