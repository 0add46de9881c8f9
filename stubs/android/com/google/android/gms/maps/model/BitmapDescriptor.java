// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Play services maps): names a marker icon.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
