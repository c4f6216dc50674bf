/*
 * Picks a location provider by checking, via reflection, whether the Play Services location class
 * is on the classpath, falling back to a provider that returns no location.
 */
package ads;

import android.content.Context;

public class LocationProviderFactory {
    public static LocationProvider create(Context context) {
        try {
            Class.forName("com.google.android.gms.location.LocationServices");
            return new PlayServicesLocationProvider(context);
        } catch (ClassNotFoundException e) {
            return new NullLocationProvider();
        }
    }

}
