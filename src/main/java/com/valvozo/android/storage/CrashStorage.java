/*
 * Keeps crash reports as a JSON array in a private app file. saveCrash loads the whole array
 * through loadCrashes, appends an object holding the time, the crash text and a version string,
 * and hands the array to writeCrashes, which replaces the file. Reading falls back to an empty
 * array, so a missing or corrupt file starts a new list instead of failing. Calls from several
 * threads are not coordinated, so two saves at once can each read the old array and one crash can
 * be lost.
 */
package com.valvozo.android.storage;

import android.content.Context;
import android.support.annotation.NonNull;

import com.valvozo.android.ColorTvSdk;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ads.SdkLog;

public class CrashStorage {

    private static final String FILE_NAME = "colorTvCrashes.json";

    private Context context;

    public CrashStorage(@NonNull final Context context) {
        this.context = context;
    }

    @NonNull
    public JSONArray loadCrashes() {
        // A missing file throws FileNotFoundException, which is an IOException, so the first run
        // returns an empty array, as does any content that is not a JSON array.
        JSONArray pastCrashes;
        try {
            final ByteArrayOutputStream result = new ByteArrayOutputStream();
            final FileInputStream fis = context.openFileInput(FILE_NAME);

            int nextByte;
            // Bytes are copied one at a time into the buffer until read() returns -1 at end of
            // file.
            while ((nextByte = fis.read()) != -1) {
                    result.write(nextByte);
            }

            fis.close();

            // The bytes are decoded as a whole, as UTF-8, the encoding writeCrashes uses.
            pastCrashes = new JSONArray(result.toString("UTF-8"));
        } catch (final IOException | JSONException e) {
            pastCrashes = new JSONArray();
        }
        return pastCrashes;
    }

    /**
     * Each call rereads and rewrites the entire file, so the cost grows with the number of crashes
     * already stored.
     */
    public void saveCrash(@NonNull final String crash) {
        try {
            final JSONArray pastCrashes = loadCrashes();

            final JSONObject crashToStore = new JSONObject();
            // Milliseconds since the epoch at the moment of saving, not the moment of the crash.
            crashToStore.put("timestamp", System.currentTimeMillis());
            crashToStore.put("error", crash);
            crashToStore.put("version", "3.4.1");
            pastCrashes.put(crashToStore);

            writeCrashes(pastCrashes);
        } catch (final JSONException e) {
            SdkLog.logError("Error while saving crash stacktraces to file because " +
                    "couldn't parse JSON");
            if (ColorTvSdk.isDebugMode()) e.printStackTrace();
        }
    }

    /**
     * MODE_PRIVATE opens the file for overwrite, not append, so the array passed in becomes the
     * whole content; an empty array clears every stored crash.
     */
    public void writeCrashes(@NonNull final JSONArray crashes) {
        try {
            try (FileOutputStream fos = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE)) {
                fos.write(crashes.toString().getBytes("UTF-8"));
            }
        } catch (final IOException e) {
            SdkLog.logError("Error while saving crash stacktraces to file because of IOException.");
            if (ColorTvSdk.isDebugMode()) e.printStackTrace();
        }
    }
}
