/*
 * Location provider used without Play Services: reports no location, and disconnect does nothing.
 */
package ads;

import android.location.Location;

class NullLocationProvider extends LocationProvider {

    @Override
    public Location getLocation() {
        return null;
    }

    @Override
    public void disconnect() { }
}
