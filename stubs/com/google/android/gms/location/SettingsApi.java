// Stand-in for Play services' SettingsApi: checks whether the device's GPS provider is on, and if not offers the system location settings as the resolution.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {
    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
            LocationSettingsRequest request) {
        Context context = client.getContext();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Status status;
        // Only the GPS provider is checked and the request is ignored. The resolution opens the
        // system location settings rather than the real in-app dialog.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            status = new Status(LocationSettingsStatusCodes.SUCCESS);
        } else {
            PendingIntent resolution = PendingIntent.getActivity(context, 0,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
            status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, null, resolution);
        }
        return new PendingResult<>(new LocationSettingsResult(status));
    }
}
