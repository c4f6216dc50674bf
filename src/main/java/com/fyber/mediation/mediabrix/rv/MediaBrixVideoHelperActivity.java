/*
 * Shows the MediaBrix rewarded video by fetching the shared video adapter on create, then on each
 * resume either playing the video or closing once it has started.
 */
package com.fyber.mediation.mediabrix.rv;

import android.app.Activity;
import android.os.Bundle;

import com.fyber.mediation.mediabrix.helper.MediaBrixAdapterModel;
import com.mediabrix.android.api.MediabrixAPI;

public class MediaBrixVideoHelperActivity extends Activity {

    private MediaBrixVideoMediationAdapter mVideoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mVideoAdapter = MediaBrixAdapterModel.getInstance().getMediaBrixAdapter()
                .getVideoMediationAdapter();
    }

    @Override
    protected void onResume() {

        MediabrixAPI.getInstance().onResume(getApplicationContext());

        super.onResume();
        // The first resume plays the video and sets the started flag, so the resume on returning
        // from the ad closes this screen; onAdReady clears the flag for the next ad.
        if (mVideoAdapter.isVideoStarted())
        {
            finish();
        }
        else
        {
            mVideoAdapter.playVideo(this);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
