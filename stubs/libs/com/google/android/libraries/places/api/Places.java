// Stand-in for Google Places' Places: there is no place service here; the client it makes
// (PlacesClient) turns the typed text into a place of its own (see there).
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public class Places {
    private Places() {
    }

    /** No service is called, so the key is not needed. */
    public static void initialize(Context context, String apiKey) {
    }

    public static PlacesClient createClient(Context context) {
        return new PlacesClient();
    }
}
