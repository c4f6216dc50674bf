package com.fyber.mediation.mediabrix.helper;

import com.fyber.mediation.mediabrix.MediaBrixMediationAdapter;

/**
 * This class is here to get access from inner activities to adapter parent 
 */
public class  MediaBrixAdapterModel {
	
	/**
	 * Process-wide holder; the last adapter passed to setMediaBrixAdapter replaces any earlier
	 * one.
	 */
	private static MediaBrixAdapterModel instance;
    private MediaBrixMediationAdapter     mediaBrixMediationAdapter;

    
    // private constructor
    private MediaBrixAdapterModel() {};
 
    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized MediaBrixAdapterModel getInstance() {
        if (instance == null) {
            instance = new MediaBrixAdapterModel();
        }
        return instance;
    }
 
    /**
     * @return the adapter
     */
    public final MediaBrixMediationAdapter getMediaBrixAdapter() {
        // Null until startAdapter has run.
        return mediaBrixMediationAdapter;
    }

                 
    /**
     * @param mediaBrixAdapter the adapter to set
     */
    public final void setMediaBrixAdapter(MediaBrixMediationAdapter mediaBrixAdapter) {
        this.mediaBrixMediationAdapter = mediaBrixAdapter;
    }
    	
	
}
