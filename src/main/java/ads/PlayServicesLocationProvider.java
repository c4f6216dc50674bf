/*
 * Reads the last known location from the fused location API through a GoogleApiClient that starts
 * connecting as soon as the provider is constructed. getLocation checks runtime permissions before
 * each query, and disconnect closes the client. The factory creates this class only when the Play
 * Services location classes are present.
 */
package ads;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

/**
 * Abstracts away the use of {@link LocationServices} which is an optional dependency
 * of the SDK.
 */
class PlayServicesLocationProvider extends LocationProvider {
    private final GoogleApiClient client;
    private final Context context;

    PlayServicesLocationProvider(Context context) {
        this.context = context;
        client = new GoogleApiClient.Builder(context).addApi(LocationServices.API)
                .addConnectionCallbacks(createConnectionCallbacks())
                .build();

        client.connect();
    }

    @NonNull
    private GoogleApiClient.ConnectionCallbacks createConnectionCallbacks() {
        return new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(@Nullable Bundle bundle) {
                getLocation();
            }

            @Override
            public void onConnectionSuspended(int i) {
                // Nothing to do here
            }
        };
    }

    @Override
    public Location getLocation() {
        // Returns null unless fine or coarse location is granted; with either one, the last
        // location is read, and that can itself be null.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        return LocationServices.FusedLocationApi.getLastLocation(client);
    }

    @Override
    public void disconnect() {
        client.disconnect();
    }

}
