package ads;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class FileUtils {
    private static int EOF = -1;

    /**
     * Method for download a file from an URL
     *
     * @param path path where we want to download the file
     * @param url  URL for the file
     * @param filename name of the file to create
     * @return The downloaded file
     */
    public static File downloadFile(File path, String url, String filename) {
        File file = null;

        try {
            URL fileUrl = new URL(url);
            file = new File(path, filename);
            // The target is created first; a failure after this point can leave it behind.
            file.createNewFile();

            //make the file executable and readable
            file.setExecutable(true);
            file.setReadable(true);

            InputStream in = fileUrl.openStream();
            OutputStream out = new FileOutputStream(file);

            try {
                copyStream(in, out);

                // A zero-length download is deleted, yet the File object is still returned.
                if(file.length() == 0) {
                    file.delete();
                }
            } catch (Exception e) {
                file.delete();
                // Any copy failure removes the partial file before the exception leaves the
                // method.
                throw e;
            } finally {
                //close the streams
                in.close();
                out.close();
            }
        } catch (Throwable throwable) {
            // Checked exceptions escape undeclared through rethrow, so callers see them without a
            // throws clause.
            throw rethrow(throwable);
        }

        return file;
    }

    private static void copyStream(InputStream in, OutputStream out) {
        try {
            final byte[] buffer = new byte[4096];
            int n;

            while (EOF != (n = in.read(buffer))) {
                out.write(buffer, 0, n);
            }

        } catch (Throwable t) {
            throw rethrow(t);
        }

    }

    public static void deleteFile(File path, String filename) {
        File file = new File(path, filename);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Save a bitmap image to the phone's storage
     *
     * @param path     path to the file
     * @param filename filename to save
     * @param bitmap   bitmap to save
     */
    public static void saveBitmap(File path, String filename, Bitmap bitmap) {
        File file = new File(path, filename);

        try {
            byte[] data = toPngBytes(bitmap);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static byte[] toPngBytes(Bitmap bitmap) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 0 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
            byte[] bytes = bos.toByteArray();
            bos.close();
            return bytes;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public static File resolveFile(File path, String filename) {
        File file = new File(path, filename);
        return file;
    }

    public static long fileSize(File path, String filename) {
        return new File(path, filename).length();
    }

    /**
     * The unchecked cast to T lets a checked Throwable be thrown as if unchecked; the return type
     * exists only so callers can write "throw rethrow(t)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T)t; //rely on vacuous cast
    }
}
