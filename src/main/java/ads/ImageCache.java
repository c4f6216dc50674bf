package ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Disk cache of images keyed by URL, in the app's cache folder. The least recently used files go
 * once the cache grows past its budget.
 */
public class ImageCache {

    /**
     * 20 MiB, which is 20,971,520 bytes.
     */
    private static final long MAX_BYTES = 20 * 1024 * 1024;

    private final File directory;
    private final ThreadDispatcher dispatcher;

    public ImageCache(Context context, ThreadDispatcher dispatcher) {
        this.directory = new File(context.getCacheDir(), "color_tv_images");
        this.dispatcher = dispatcher;
        directory.mkdirs();
    }

    private File fileFor(String url) {
        // The name comes from String.hashCode, so URLs with equal hash codes share one file and
        // the later write replaces it.
        return new File(directory, Integer.toHexString(url.hashCode()) + ".png");
    }

    public boolean contains(String url) {
        return fileFor(url).exists();
    }

    /**
     * Marks the image as recently used.
     */
    public void touch(String url) {
        // The modification time is the recency that eviction sorts by.
        fileFor(url).setLastModified(System.currentTimeMillis());
    }

    /**
     * Decodes the image off the main thread and calls back from there: onLoaded with a new bitmap,
     * or onMiss when the image is not cached.
     */
    public void loadImage(final String url, final BitmapCallback callback) {
        // The callback runs on that new thread, not on the main thread.
        dispatcher.execute(ThreadDispatcher.ThreadType.NEW, new Runnable() {
            @Override
            public void run() {
                File file = fileFor(url);
                // A file that does not decode counts as a miss.
                Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
                if (bitmap == null) {
                    callback.onMiss();
                } else {
                    touch(url);
                    callback.onLoaded(bitmap);
                }
            }
        });
    }

    /**
     * Writes the bitmap's pixels, so the caller may recycle it afterwards.
     */
    public synchronized void putImage(String url, Bitmap bitmap) throws IOException {
        OutputStream out = new FileOutputStream(fileFor(url));
        try {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        // Runs after each write. The new file is the newest, so it is kept first.
        evict();
    }

    private void evict() {
        File[] files = directory.listFiles();
        // listFiles gives null when the folder is missing or unreadable.
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Newest first. The running total also counts deleted files, so once it passes the
                // budget every older file goes. With 12, 6 and 5 MB files, the totals are 12, 18
                // and 23, and the third file is deleted.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        long total = 0;
        for (File file : files) {
            total += file.length();
            if (total > MAX_BYTES) {
                file.delete();
            }
        }
    }

    public synchronized void clear() {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public interface BitmapCallback {
        void onLoaded(Bitmap bitmap);

        void onMiss();
    }
}
