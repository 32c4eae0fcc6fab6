// Stand-in for Google Places' LocationBias: the area a search prefers.
package com.google.android.libraries.places.api.model;

public interface LocationBias {
}
