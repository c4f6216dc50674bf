package ads;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ImageSelector {
    /**
     * Find the preferred file in a list
     *
     * @param files candidate files
     * @return the preferred file, or null if the list is empty
     */
    public static MediaFile selectBest(List<MediaFile> files) {
        MediaFile best = null;

        if (files.isEmpty()) {
            return null;
        } else {
            best = files.get(0);

            // A pairwise fold; on any tie the later file wins, because of the <= comparisons.
            for (int i = 1; i < files.size(); i++) {
                best = preferHigher(files.get(i), best);
            }
        }

        return best;
    }

    /**
     * Compare two files, preferring a 1920x1080 one, then the larger one, then the higher bitrate
     *
     * @param imageA first file
     * @param imageB second file
     * @return the preferred file
     */
    private static MediaFile preferHigher(MediaFile imageA, MediaFile imageB) {
        // int products can overflow for extreme dimensions.
        int areaA = imageA.getHeight() * imageA.getWidth();
        int areaB = imageB.getHeight() * imageB.getWidth();
        // Full HD is matched by area only, so 1080x1920 also counts.
        int higherArea = 1920 * 1080;

        //both are full HD, decide by bitrate
        if (areaA == higherArea && areaB == higherArea) {
            imageA = pickHigherQuality(imageA, imageB);
        } else if (areaA != higherArea) {
            //imageA is not full HD, so a full HD imageB wins
            if (areaB == higherArea) {
                imageA = imageB;
            } else if (areaA == areaB) {
                //equal areas are decided by bitrate, otherwise the larger one wins
                imageA = pickHigherQuality(imageA, imageB);
            } else if (areaA <= areaB) {
                // When areaA is full HD and areaB is not, imageA is kept without looking at
                // bitrate.
                imageA = imageB;
            }
        }

        return imageA;
    }

    @NonNull
    private static MediaFile pickHigherQuality(MediaFile imageA, MediaFile imageB) {
        if (imageA.getBitrate() <= imageB.getBitrate()) {
            imageA = imageB;
        }

        return imageA;
    }

    public static List<VastTracker> parseAll(List<String> fileUrls) {
        List<VastTracker> trackers = new ArrayList<>();

        for (String url : fileUrls) {
            VastAd vast = null;

                try {
                    // A parse failure keeps vast null and still adds a tracker, so the output has
                    // one entry per URL.
                    vast = VastParser.parseFirstAd(url);
                } catch (ParserConfigurationException | SAXException | IOException ignored) {}

            trackers.add(new VastTracker(vast));
        }

        return trackers;
    }
}
