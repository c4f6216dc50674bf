/*
 * Plays one video on a TextureView, with the MediaPlayer tied to the texture's lifetime. The uri
 * and the surface can arrive in either order: openVideo runs from both setVideoURI and
 * onSurfaceTextureAvailable, and only the call that finds both present creates the player.
 * playRequested records what the caller wants and survives re-creation of the player, while
 * prepared records whether the current player can be used. When the surface goes away the player
 * is freed but the uri and the play request are kept, so a new surface reopens the video and
 * resumes it.
 */
package com.valvozo.android.ui.widgets;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * A video view drawn on a TextureView, so a preview can scale, clip and animate inside a card.
 * The video is prepared once both the URI and the surface are there; start() before that plays
 * it as soon as it is prepared.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private MediaPlayer player;
    private Surface surface;
    private Uri uri;
    /**
     * Guards every call on player, which is null or still preparing whenever this is false.
     */
    private boolean prepared;
    private boolean playRequested;
    private boolean looping;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnErrorListener errorListener;

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        // Keeps playRequested, so a video that was playing continues with the new uri once it is
        // prepared.
        release(false);
        openVideo();
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    public void start() {
        playRequested = true;
        if (prepared) {
            // Before preparation this only records the request, and onPrepared starts playback
            // later.
            player.start();
        }
    }

    public void pause() {
        playRequested = false;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        // Without the prepared check this would call into a null or unprepared player.
        return prepared && player.isPlaying();
    }

    /**
     * Frees the player; with clearTargetState a pending start() is forgotten too.
     */
    public void release(boolean clearTargetState) {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
        prepared = false;
        if (clearTargetState) {
            playRequested = false;
        }
    }

    private void openVideo() {
        // Whichever of the uri and the surface comes second triggers the open.
        if (uri == null || surface == null) {
            return;
        }
        player = new MediaPlayer();
        player.setSurface(surface);
        player.setLooping(looping);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
                // A start() made while preparing is honoured here, after the listener has run.
                if (playRequested) {
                    mp.start();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                prepared = false;
                // Returning false with no listener leaves the error unhandled by MediaPlayer's
                // rules.
                return errorListener != null && errorListener.onError(mp, what, extra);
            }
        });
        try {
            player.setDataSource(getContext(), uri);
            player.prepareAsync();
        } catch (IOException | IllegalStateException e) {
            // A setDataSource failure is reported like a playback error, and the player is kept
            // but stays unprepared.
            if (errorListener != null) {
                errorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The uri and the play request survive, so onSurfaceTextureAvailable reopens the video.
        release(false);
        surface.release();
        surface = null;
        // true tells TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
