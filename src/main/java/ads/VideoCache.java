package ads;

import android.content.Context;

import java.io.File;

/**
 * Video files downloaded into a folder of the app's cache, keyed by URL.
 */
public abstract class VideoCache {

    private final File directory;
    private final ThreadDispatcher dispatcher;

    protected VideoCache(Context context, ThreadDispatcher dispatcher, String directoryName) {
        this.directory = new File(context.getCacheDir(), directoryName);
        this.dispatcher = dispatcher;
        // Created here so downloads have a place to write; a folder that already exists is left as
        // it is.
        directory.mkdirs();
    }

    private String fileName(String url) {
        // The same URL always gives the same name; a negative hash code is written unsigned, so -1
        // gives "ffffffff.video".
        return Integer.toHexString(url.hashCode()) + ".video";
    }

    /**
     * The cached file for the URL; it does not exist when the video was never downloaded.
     */
    public File getCachedFile(String url) {
        return FileUtils.resolveFile(directory, fileName(url));
    }

    /**
     * Downloads the video unless it is cached, then calls exactly one of the callback's methods.
     */
    public void downloadVideo(final String url, final VideoCallback callback) {
        // The callback is called from inside this task, so it runs on the dispatcher's thread and
        // not the caller's.
        dispatcher.execute(ThreadDispatcher.ThreadType.NEW, new Runnable() {
            @Override
            public void run() {
                try {
                    // A size of 0 counts as not cached, so an empty leftover file is downloaded
                    // again.
                    if (FileUtils.fileSize(directory, fileName(url)) == 0) {
                        FileUtils.downloadFile(directory, url, fileName(url));
                    }
                } catch (Throwable e) {
                    // Throwable is caught so errors still end in a callback; the partial file is
                    // deleted so it is never taken for a cached video later.
                    FileUtils.deleteFile(directory, fileName(url));
                    SdkLog.logWarning("Video download failed: " + url);
                }
                // The result comes from the file on disk, so an already cached file and a finished
                // download both report success.
                if (FileUtils.fileSize(directory, fileName(url)) > 0) {
                    callback.onDownloaded(url);
                } else {
                    callback.onFailed(url);
                }
            }
        });
    }

    public interface VideoCallback {
        void onDownloaded(String url);

        void onFailed(String url);
    }
}
