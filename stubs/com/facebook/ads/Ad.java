// Stand-in for Facebook Audience Network's Ad (an ad service; not served): an ad that was requested.
package com.facebook.ads;

public interface Ad {
}
