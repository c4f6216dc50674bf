/*
 * Prefetches groups of images into the image cache and displays single images in views. Prefetch
 * runs each download on the network executor, and one counter per load fires the completion
 * callback once every item is done. Display asks the cache first and downloads only on a miss.
 * Bitmaps are set on the main thread, or recycled if the view's activity is gone. The cache
 * reference is static, so the last constructed loader's cache is used by all instances.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.valvozo.android.AppComponent.ComponentHolder;
import com.valvozo.android.ui.LegacyDestroyAwareActivity;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageLoader {
    /**
     * Each constructor overwrites this shared cache reference.
     */
    private static ImageCache imageCache;
    private final ThreadDispatcher dispatcher;
    /**
     * Maps a per-load group key to the number of items that have not finished yet. An entry is
     * removed when its count reaches zero with a callback present.
     */
    private ConcurrentHashMap<String, AtomicInteger> pendingCounts;
    /**
     * Gives each load a unique number that is appended to its group key.
     */
    private final AtomicInteger loadCount = new AtomicInteger();

    public ImageLoader(ImageCache imageCache, ThreadDispatcher dispatcher) {
        ImageLoader.imageCache = imageCache;
        this.dispatcher = dispatcher;
        this.pendingCounts = new ConcurrentHashMap<>();
    }

    public void loadImages(String groupKey, List<String> urls, final CompletionCallback callback) {
        // An empty or null list completes at once, since no item would ever count down.
        if (urls == null || urls.isEmpty()) {
            callback.onComplete();
            return;
        }

        // The counter per load starts at the item count, and each item, fetched or empty,
        // decrements it once. The load number keeps concurrent loads of one group apart.
        groupKey = groupKey + "#" + loadCount.incrementAndGet();
        pendingCounts.put(groupKey, new AtomicInteger(urls.size()));

        // Example: three URLs with one empty. The counter starts at 3, the empty URL drops it to 2
        // on this thread, and the two network fetches bring it to 0, which fires the callback.
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) {
                fetchImage(groupKey, url, callback);
            } else {
                countDown(groupKey, callback);
            }
        }
    }

    public void loadItemImages(BaseResponse response, String key, final CompletionCallback callback) {
        // An empty item list completes at once, because no item would ever count down.
        if (response.getItems().isEmpty()) {
            callback.onComplete();
            return;
        }

        // Placement, key and load number form the group key, so two concurrent loads of one
        // placement and key each have their own counter and complete once.
        String groupKey = response.getPlacement() + key + "#" + loadCount.incrementAndGet();
        pendingCounts.put(groupKey, new AtomicInteger(response.getItems().size()));

        for (BaseResponse.ResponseItem item : response.getItems()) {
            // Items without a value under this JSON key still count down, so missing images do not
            // stall completion.
            String value = item.getJson().optString(key);
            if (!TextUtils.isEmpty(value)) {
                fetchImage(groupKey, value, callback);
            } else {
                countDown(groupKey, callback);
            }
        }
    }

    private void fetchImage(final String key, final String url, final CompletionCallback callback) {
        dispatcher.execute(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
            @Override
            public void run() {
                // Cached images are only touched, which keeps them in the cache without
                // downloading again.
                if (!imageCache.contains(url)) {
                    Bitmap bitmap = ComponentHolder.getInstance().getHttpRequester().download(url);

                    if (bitmap != null) {
                        cacheBitmap(url, bitmap);
                        // Prefetch shows nothing, so the downloaded bitmap is released as soon as
                        // putImage has been called with it.
                        bitmap.recycle();
                    }
                } else {
                    imageCache.touch(url);
                }

                // Counts down whether the download worked or returned null, so failed images still
                // let the group complete.
                countDown(key, callback);
            }
        });
    }

    private void countDown(String groupKey, CompletionCallback callback) {
        final AtomicInteger count = pendingCounts.get(groupKey);
        if (count != null) {
            // Only the decrement that reaches zero removes the entry and calls back, so completion
            // fires once per load.
            if (count.decrementAndGet() == 0 && callback != null) {
                pendingCounts.remove(groupKey);
                callback.onComplete();
            }
        } else if (callback != null) {
            callback.onComplete();
        }
    }

    public void display(final String url, final ImageView view, final ImageListener listener) {
        // Asks for a garbage collection before a new bitmap is loaded.
        System.gc();

        final ImageCache.BitmapCallback callback = new ImageCache.BitmapCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                setBitmap(bitmap, view, listener);
            }

            @Override
            public void onMiss() {
                // On a cache miss the download runs on the network executor. A null result reports
                // failure to the listener instead of touching the view.
                dispatcher.execute(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = ComponentHolder.getInstance().getHttpRequester().download(url);

                        if (bitmap != null) {
                            cacheBitmap(url, bitmap);
                            // The same bitmap instance is cached and shown.
                            setBitmap(bitmap, view, listener);
                        } else {
                            notifyFailed(listener);
                        }
                    }
                });
            }
        };

        imageCache.loadImage(url, callback);

    }

    public void displayScaled(final String url, final ImageView view, final ImageListener listener, final int width) {
        System.gc();

        final ImageCache.BitmapCallback callback = new ImageCache.BitmapCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                setBitmap(bitmap, view, listener);
            }

            @Override
            public void onMiss() {
                dispatcher.execute(ThreadDispatcher.ThreadType.NETWORK, new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = ComponentHolder.getInstance().getHttpRequester().download(url);

                        if (bitmap != null) {
                            // Height keeps the aspect ratio. Multiplying before dividing keeps
                            // integer precision: a 1280x720 download at width 640 gives
                            // 720*640/1280 = 360.
                            int ratio = bitmap.getHeight() * width / bitmap.getWidth();
                            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, ratio, false);

                            // The unscaled original is released once the scaled copy exists; only
                            // the scaled one is cached and shown. At the same width they are one
                            // bitmap, which is kept.
                            if (scaled != bitmap) {
                                bitmap.recycle();
                            }

                            cacheBitmap(url, scaled);
                            setBitmap(scaled, view, listener);
                        } else {
                            notifyFailed(listener);
                        }
                    }
                });
            }
        };

        imageCache.loadImage(url, callback);
    }

    public void displayWithoutCallback(String url, ImageView view) {
        // With no listener, load and failure events are simply not reported.
        display(url, view, null);
    }

    private void setBitmap(final Bitmap bitmap, final ImageView view, final ImageListener listener) {
        dispatcher.execute(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
            @Override
            public void run() {
                // A null view means nothing is shown and the listener is not told of the load.
                if (view != null) {
                    if (isActivityDestroyed()) {
                        // A destroyed activity gets no bitmap, and its listener is not called. The
                        // bitmap is recycled instead.
                        bitmap.recycle();
                    } else {
                        view.setImageBitmap(bitmap);

                        if (listener != null) {
                            listener.onLoaded();
                        }
                    }
                }
            }

            private boolean isActivityDestroyed() {
                Context context = view.getContext();
                if (context != null && context instanceof Activity) {
                    // The legacy activity type is checked first because Activity.isDestroyed
                    // exists only from API 17. Older activities of other types count as alive.
                    if (context instanceof LegacyDestroyAwareActivity) {
                        return ((LegacyDestroyAwareActivity)context).isDestroyed();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        return ((Activity)context).isDestroyed();
                    }
                }

                return false;
            }
        });
    }

    private void notifyFailed(final ImageListener listener) {
        dispatcher.execute(ThreadDispatcher.ThreadType.MAIN, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailed();
                }
            }
        });
    }

    private void cacheBitmap(final String url, Bitmap bitmap) {
        try {
            // An IOException only leaves the image uncached. The callers still show the bitmap.
            imageCache.putImage(url, bitmap);
        } catch (IOException ignored) {}
    }

    public interface CompletionCallback {
        void onComplete();
    }

    /**
     * Empty default methods let callers override only the event they need.
     */
    public static class ImageListener {
        public void onLoaded() {}
        public void onFailed() {}
    }
}
