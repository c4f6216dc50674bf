/*
 * Helpers for video playback: probing whether a URI can be opened by MediaPlayer, and preferring a
 * cached file over a remote path.
 */
package ads;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;

public class MediaUtils {
    public static boolean isPlayable(Context context, Uri mediaUri) {
        boolean playable = false;

        if (mediaUri != null) {
            try {
                // MediaPlayer.create returns null when it cannot prepare the URI; release() then
                // throws, and the catch turns that into false.
                MediaPlayer player = MediaPlayer.create(context, mediaUri);
                player.release();
                playable = true;
            } catch (Exception ignore) { }
        }

        return playable;
    }

    public static Uri resolveUri(String originalPath, File cachedVideo) {
        if (cachedVideo != null && cachedVideo.exists()) {
            return Uri.fromFile(cachedVideo);
        } else {
            return Uri.parse(originalPath);
        }
    }
}
