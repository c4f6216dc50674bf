/*
 * Manages the thumbnail and short looping video preview of one card. bind loads the thumbnail, or
 * the logo if there is none, and looks the preview up in the short-video cache. When only the
 * video exists, bind pulls a frame from it off the main thread. schedulePlayback starts the video
 * 300 ms later if the anchor is focused, and once prepared the video loops and the thumbnail hides
 * 250 ms later. stopPlayback and resetPreview undo this, and playback errors draw on a retry
 * counter before the video is marked unavailable.
 */
package ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.valvozo.android.AppComponent;
import com.valvozo.android.R;
import com.valvozo.android.ui.widgets.TextureVideoView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

class VideoPreviewHelper {

    private final ImageView thumbnailView;
    private final TextureVideoView videoView;
    private final View anchorView;
    private final ThreadDispatcher executor;
    private final ResourceHelper resources;

    /**
     * Set only by bind and cleared by bind or by retryPlayback once retries run out; the delayed
     * start task requires it.
     */
    private boolean videoAvailable = false;
    private Uri videoUri;
    /**
     * Static, so every helper shares this count, and nothing in this class adds back to it.
     */
    private static int retriesLeft = 1;
    /**
     * Created on the constructing thread, so the delayed tasks run on that thread's looper.
     */
    private Handler handler;

    /**
     * Hides thumbnail view after the video is prepared, if the anchor is still focused.
     */
    private Runnable hideThumbnailTask = new Runnable() {
        @Override
        public void run() {
            if (anchorView.isFocused()) {
                thumbnailView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Starts playing video after delay.
     */
    private Runnable startPlaybackTask = new Runnable() {
        @Override
        public void run() {
            // Checks focus and availability again because either may change during the delay.
            if (anchorView.isFocused() && videoAvailable) {
                loadVideo();
                videoView.start();
            }
        }
    };

    VideoPreviewHelper(View container, View anchor) {
        thumbnailView = (ImageView) container.findViewById(R.id.ivVideoThumbnail);
        videoView = (TextureVideoView) container.findViewById(R.id.tvvVideoPreview);
        handler = new Handler();
        executor = AppComponent.ComponentHolder.getInstance().getThreadDispatcher();
        anchorView = anchor;
        resources = AppComponent.ComponentHolder.getInstance().getResourceHelper();
    }

    void bind(Context context, String previewUrl, String thumbnailUrl, String logoUrl) {
        // Uses the anchor's layout width as the target image width, so the anchor's layout params
        // must be set by now.
        loadThumbnail(thumbnailUrl, logoUrl, anchorView.getLayoutParams().width);
        // A blank preview URL leaves no video from an earlier bind of a recycled row.
        videoAvailable = false;
        videoUri = null;
        if (!TimeFormatter.isBlank(previewUrl)) {
            videoUri = findCachedVideo(previewUrl);
            // A preview counts only if its cached file exists and MediaUtils.isPlayable accepts
            // it; an uncached URL leaves videoUri null.
            videoAvailable = MediaUtils.isPlayable(context, videoUri);
            // A frame is taken only when there is no thumbnail URL; for example, the logo shows
            // first and is then replaced by the first video frame.
            if (videoAvailable && TimeFormatter.isBlank(thumbnailUrl)) {
                extractFrame(context, videoUri);
            }
        }
    }

    private void loadThumbnail(String thumbnailUrl, String logoUrl, int width) {
        if (!TimeFormatter.isBlank(thumbnailUrl)) {
            AppComponent.ComponentHolder.getInstance().getImageLoader().displayScaled(thumbnailUrl, thumbnailView, null, width);
        } else if (!TimeFormatter.isBlank(logoUrl)) {
            AppComponent.ComponentHolder.getInstance().getImageLoader().displayScaled(logoUrl, thumbnailView, null, width);
        }
    }

    @Nullable
    private Uri findCachedVideo(String previewUrl) {
        Uri videoUri = null;
        File cachedPreview = AppComponent.ComponentHolder.getInstance().getShortVideoCache()
                .getCachedFile(previewUrl);

        if (cachedPreview != null && cachedPreview.exists()) {
            videoUri = Uri.fromFile(cachedPreview);
        }
        return videoUri;
    }

    private void extractFrame(final Context context, final Uri uri) {
        // MediaMetadataRetriever runs on the NETWORK dispatcher, and the bitmap is posted back to
        // MAIN because views must be changed on the UI thread.
        executor.execute(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
            @Override
            public void run() {
                final MediaMetadataRetriever meta = new MediaMetadataRetriever();

                // Uris from findCachedVideo come from Uri.fromFile and take the file branch; any
                // other Uri goes through the URL overload with empty headers.
                if (uri.getScheme().equals("file")) {
                    meta.setDataSource(context, uri);
                } else {
                    meta.setDataSource(uri.toString(), new HashMap<String, String>());
                }
                final Bitmap bitmap = meta.getFrameAtTime();
                try {
                    // release() declares IOException here, and a failure is ignored because the
                    // frame has already been taken.
                    meta.release();
                } catch (IOException ignored) {
                }

                executor.execute(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
                    @Override
                    public void run() {
                        thumbnailView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private void loadVideo() {
        // The listeners are set before the URI, so the prepared and error callbacks are in place
        // when preparation starts.
        attachListeners();
        videoView.setVideoURI(videoUri);
    }

    private void attachListeners() {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.setLooping(true);
                // seekTo(0) restarts from the first frame, and the thumbnail stays over the video
                // for 250 ms more before hideThumbnailTask removes it.
                mp.seekTo(0);
                handler.postDelayed(hideThumbnailTask, 250);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                retryPlayback();
                // Returning true marks the error handled, so no completion callback follows.
                return true;
            }
        });
    }

    private void retryPlayback() {
        if (retriesLeft > 0) {
            retriesLeft--;
            playWhenVisible();
        } else {
            videoAvailable = false;
            thumbnailView.setVisibility(View.VISIBLE);
            videoView.release(true);
        }
    }

    private void playWhenVisible() {
        // Restarts only while the video was showing (thumbnail GONE) and the card has focus;
        // otherwise the retry is used up with no restart.
        if (thumbnailView.getVisibility() == ImageView.GONE && anchorView.isFocused()) {
            videoView.release(true);
            loadVideo();
            videoView.start();
        }
    }

    void schedulePlayback() {
        // The isPlaying check keeps a second attach from queuing another start while the preview
        // is already running.
        if (anchorView.isFocused() && !videoView.isPlaying() && videoAvailable) {
            handler.postDelayed(startPlaybackTask, 300);
        }
    }

    /**
     * Stops playback and shows the thumbnail again.
     */
    void stopPlayback() {
        handler.removeCallbacks(startPlaybackTask);
        handler.removeCallbacks(hideThumbnailTask);
        // The view is released whether it plays or is still preparing, so a requested start cannot
        // play hidden behind the thumbnail.
        videoView.pause();
        videoView.release(true);
        thumbnailView.setVisibility(View.VISIBLE);
    }

    public void resetPreview() {
        ImageUtils.releaseImage(thumbnailView);
        // A black placeholder replaces the released image until the next bind loads a new one.
        thumbnailView.setImageDrawable(resources.getDrawable(android.R.color.black));
        thumbnailView.setVisibility(View.VISIBLE);
        videoView.release(true);
    }
}
