package ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Helper class to blur bitmaps
 */
public class BlurTask implements Runnable {
    private BlurCallback callback;
    private Bitmap bitmap;
    private Context context;

    public BlurTask(Context context, Bitmap bitmap, BlurCallback callback) {
        this.bitmap = bitmap;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void run() {
        // The radius is fixed at 20 and the callback runs on whichever thread runs this task.
        Bitmap blurred = blur(context, bitmap, 20);
        callback.onBlurred(blurred);
    }

    /**
     * Compute the scaling to apply to the blur, for performance reasons
     *
     * @param width      image width
     * @param height     image height
     * @param targetSize maximum size of an edge
     * @return an integer that acts as a scaling measure
     */
    private static int computeSampleSize(int width, int height, int targetSize) {
        // Sample size grows by 1 until both edges fit; e.g. 1920x1080 with target 512 gives 4,
        // since 1920/3 = 640 is still too wide and 1920/4 = 480 fits.
        int sampleSize = 1;

        // Integer division means width / sampleSize can reach 0 for a tiny edge; the loop ends
        // once neither edge exceeds the target.
        while ((width / sampleSize > targetSize) || (height / sampleSize > targetSize)) {
            sampleSize++;
        }

        return sampleSize;
    }

    /**
     * Blur a bitmap using RenderScript Intrinsics
     *
     * @param context context used to create the RenderScript
     * @param image   image to blur
     * @param radius  blur radius
     * @return the blurred, downscaled bitmap, or the original image if it could not be copied
     */
    public static Bitmap blur(Context context, Bitmap image, int radius) {
        //first copy the image to a new bitmap to avoid any problem
        Bitmap copy;
        // If the copy fails, the caller gets the input bitmap back unblurred and at full size, not
        // a scaled one.
        try {
            copy = copyBitmap(image);
        } catch (Exception e) {
            e.printStackTrace();
            return image;
        }

        //compute a downscale for performance reasons
        int outWidth = copy.getWidth();
        int outHeight = copy.getHeight();
        // Blurring a frame of at most 512 px per edge keeps the RenderScript pass cheap; the
        // result stays at that reduced size.
        int sampleSize = computeSampleSize(outWidth, outHeight, 512);

        //create a scaled bitmap
        // Each edge keeps at least one pixel, for images thinner than the sample size.
        Bitmap outImage = Bitmap.createScaledBitmap(copy, Math.max(1, copy.getWidth() / sampleSize), Math.max(1, copy.getHeight() / sampleSize), false);

        //create blur script
        RenderScript rs = RenderScript.create(context);
        // The output allocation shares the input's type, so copyTo below can write back into the
        // same scaled bitmap.
        Allocation input = Allocation.createFromBitmap(rs, outImage);
        Allocation output = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        //apply to input allocation, set blur radius and apply script
        script.setInput(input);
        // ScriptIntrinsicBlur accepts radii only in the range (0, 25]; run() passes 20.
        script.setRadius(radius);
        script.forEach(output);

        //copy the allocation to a bitmap
        output.copyTo(outImage);

        //destroy all resources
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
             // On M and later all RenderScript contexts in the process are released, not only rs.
             RenderScript.releaseAllContexts();
        } else {
            rs.destroy();
        }

        // The full-size copy is recycled here, while outImage is returned and owned by the caller.
        copy.recycle();
        script.destroy();
        output.destroy();
        input.destroy();

        //return the scaled final image
        return outImage;
    }

    private static Bitmap copyBitmap(Bitmap image) {
        // Width times height pixels in one int array; a large image needs four bytes per pixel
        // here before the copy exists.
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

        // The copy is always ARGB_8888, matching the U8_4 element the blur script is created with.
        Bitmap copy = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        copy.setPixels(pixels, 0, copy.getWidth(), 0, 0, copy.getWidth(), copy.getHeight());
        return copy;
    }

    public interface BlurCallback {
        void onBlurred(Bitmap blurred);
    }
}
