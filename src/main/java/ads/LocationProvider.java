/*
 * Abstract source of a device location, plus a disconnect step to release it.
 */
package ads;

import android.location.Location;

public abstract class LocationProvider {
    public abstract Location getLocation();
    public abstract void disconnect();
}
