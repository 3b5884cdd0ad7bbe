// Stand-in for the Google Maps SDK's BitmapDescriptor: a marker icon, here just its resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
