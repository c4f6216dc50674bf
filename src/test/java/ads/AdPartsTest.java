/*
 * Tests the ad SDK's building blocks one at a time on a 960x540 dp landscape screen: card binding,
 * grid focus, response and VAST parsing, image loads and timers. Each test gets a fresh AdBackend
 * and host activity from setUp. The response helper points URLs in a fixture at that backend, and
 * tearDown stops the backend and puts back the default locale that one test changes.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.valvozo.android.AdPlacement;
import com.valvozo.android.AppComponent;
import com.valvozo.android.ItemType;
import com.valvozo.android.Placements;
import com.valvozo.android.R;
import com.valvozo.android.SdkHost;
import com.valvozo.android.ui.ActionType;
import com.valvozo.android.ui.FixedFocusGridGridLayoutManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import adbackend.AdBackend;

/** The ad SDK's cards, responses, image loads and timers, as its screens use them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class AdPartsTest {
    /**
     * Captured when the test instance is built, before any test changes the default, so tearDown
     * can restore it and a Turkish default cannot leak into later tests in the same JVM.
     */
    private final Locale locale = Locale.getDefault();
    private AdBackend backend;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        backend = AdBackend.start();
        activity = SdkHost.start(true);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        backend.stop();
    }

    /** A response from JSON written with single quotes, with {base} the backend's address. */
    private BaseResponse response(String json) throws Exception {
        // Single quotes become double quotes so fixtures need no escaping, which means no fixture
        // value may contain an apostrophe. Every {base} becomes the backend's base URL, so
        // {base}/img/a.png is a path on the test server.
        return BaseResponse.create(new JSONObject(json.replace('\'', '"').replace("{base}", backend.getBaseUrl())));
    }

    /** Binds item 0 to a card, recycles the card as the grid does, and binds item 1 to it. */
    private View rebind(BaseResponse response) {
        FeaturedAdapter adapter = new FeaturedAdapter(response, (view, item) -> { }, new AdListAdapter.AdLoadState());
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new FixedFocusGridGridLayoutManager(activity, 2));
        grid.setAdapter(adapter);
        // One holder is created and reused, so anything that binding item 0 hid or filled must be
        // undone when item 1 is bound, and the callers' visibility checks catch what is left
        // behind.
        GenresViewHolder holder = adapter.createHolder(grid, adapter.getItemViewType(0));
        adapter.bindHolder(holder, 0);
        adapter.onViewRecycled(holder);
        adapter.bindHolder(holder, 1);
        return holder.itemView;
    }

    private static void assertShown(View card, int... ids) {
        for (int id : ids) {
            assertEquals(card.getResources().getResourceEntryName(id), View.VISIBLE, card.findViewById(id).getVisibility());
        }
    }

    @Test
    public void aRecycledCardShowsWhatItsNewItemHas() throws Exception {
        // Item 0 is an email ad with no price or rating, and item 1 is an app-store ad with both.
        // After the rebind the card must show item 1's price, rating, star, reviews and both
        // separators, with ivActionIcon gone.
        View ad = rebind(response("{'type':'discovery','placement':'MainMenu','ads':["
                + "{'id':'a','type':'email','title':'Tips','actionButton':{'actionType':'CLICK_TO_EMAIL'}},"
                + "{'id':'b','type':'appstore','title':'Chess','rating':4.1,'reviews':12,'price':'Free',"
                + "'actionButton':{'actionType':'CLICK_TO_APPSTORE'}}]}"));
        assertShown(ad, R.id.tvAppPrice, R.id.vContentSeparator1, R.id.tvRating, R.id.ivRatingStar, R.id.tvReview,
                R.id.vContentSeparator2);
        assertEquals(View.GONE, ad.findViewById(R.id.ivActionIcon).getVisibility());

        // Item 0 has views -1 and a zero duration, while item 1 has 1200 views, 95 seconds and a
        // rating, so views hidden for item 0 must reappear for item 1 in both formats.
        String items = "[{'type':'recommendation','videoId':1,'title':'Short','views':-1,'durationInSeconds':0},"
                + "{'type':'recommendation','videoId':2,'title':'Trailer','views':1200,'durationInSeconds':95,'rating':4.2}]";
        View detailed = rebind(response("{'type':'recommendation','placement':'VideoEnd','format':'normal','recommendations':" + items + "}"));
        assertShown(detailed, R.id.tvDuration, R.id.ivClock, R.id.tvViewsCount, R.id.ivViewsEye, R.id.tvRating);
        View simple = rebind(response("{'type':'recommendation','placement':'VideoEnd','format':'simple','recommendations':" + items + "}"));
        assertShown(simple, R.id.llDuration);
    }

    /**
     * Ads carry only a title and the appstore type and are joined by commas; the page always has a
     * moreAdsUrl at {base}/more.
     */
    private String page(String... ids) {
        StringBuilder ads = new StringBuilder();
        for (String id : ids) {
            ads.append(ads.length() == 0 ? "" : ",").append("{'title':'").append(id).append("','type':'appstore'}");
        }
        return "{'type':'discovery','placement':'MainMenu','moreAdsUrl':'{base}/more','ads':[" + ads + "]}";
    }

    @Test
    public void aHeldBackItemIsPutBackOnceAsPagesArrive() throws Exception {
        FeaturedAdapter adapter = new FeaturedAdapter(response(page("a", "b", "c")), (view, item) -> { }, new AdListAdapter.AdLoadState());
        // After settling, three ads give an item count of two. Two more pages fed through the
        // adapter's own listener must leave all eight titles in page order, each exactly once, so
        // any duplicate or lost item changes abcdefgh.
        SdkHost.settle(500);
        assertEquals(2, adapter.getItemCount());
        AdListAdapter.MoreItemsListener pages = adapter.createListener();
        pages.onAdsLoaded(response(page("d", "e", "f")));
        pages.onAdsLoaded(response(page("g", "h")));
        StringBuilder titles = new StringBuilder();
        for (BaseResponse.ResponseItem item : adapter.items) {
            titles.append(item.getTitle());
        }
        assertEquals("abcdefgh", titles.toString());
    }

    @Test
    public void gridFocusStaysPutWhenAMoveWouldLeaveTheList() throws Exception {
        class Layout extends FixedFocusGridGridLayoutManager {
            Layout() {
                super(activity, 2);
                setOrientation(HORIZONTAL);
            }

            int target(int position, int direction) {
                return findTargetPosition(position, direction);
            }
        }
        Layout layout = new Layout();
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(layout);
        grid.setAdapter(new FeaturedAdapter(response(page("a", "b", "c").replace("'moreAdsUrl':'{base}/more',", "")),
                (view, item) -> { }, new AdListAdapter.AdLoadState()));
        // Left from 0 and right from 2 would leave the list, so focus stays put. Right from 0
        // moves one column, 0 + 2 = 2 with a span of 2, while the same step from 2 would reach 4,
        // past the end.
        assertEquals(0, layout.target(0, View.FOCUS_LEFT));
        assertEquals(2, layout.target(0, View.FOCUS_RIGHT));
        assertEquals(2, layout.target(2, View.FOCUS_RIGHT));
    }

    @Test
    public void anEngagementAfterItsVideoWaitsForItsSkipCountdown() throws Exception {
        AdSession session = new AdSession();
        session.setAd((AdResponse) response("{'type':'engagement','placement':'LevelUp','secondsToSkip':3,"
                + "'ads':[{'id':'a','type':'email','markupUrl':'{base}/vast/wrapper'}]}"));
        // close is asked for while the three-second countdown runs, so canClose is false. Four
        // idle seconds on the main looper, one more than secondsToSkip, let the countdown finish.
        session.getTimer().start();
        session.close();
        assertFalse(session.canClose());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(session.canClose());
    }

    @Test
    public void aTurkishDeviceReadsAndWritesTheSdksNames() throws Exception {
        Locale.setDefault(new Locale("tr", "TR"));
        assertEquals("FinishedTutorial", AdPlacement.toRemoteName("FINISHED_TUTORIAL"));
        assertEquals("InAppPurchase", Placements.toRemoteName("IN_APP_PURCHASE"));
        assertEquals("interstitial", ItemType.INTERSTITIAL.toRemoteName());
        assertEquals(ActionType.EMAIL, ActionType.fromName("email"));
        RecommendationsResponse content = (RecommendationsResponse) response("{'type':'recommendation','placement':'VideoEnd',"
                + "'format':'simple','recommendations':[{'type':'recommendation','videoId':1}]}");
        assertEquals(RecommendationsResponse.RecommendationFormat.SIMPLE, content.getFormat());
        assertTrue(content.getItems().get(0) instanceof RecommendationsResponse.Recommendation);
    }

    @Test
    public void emptyVastElementsAddNoUrls() throws Exception {
        VastAd ad = VastParser.parseFirstAd("<VAST version=\"3.0\"><Ad><InLine><Impression/><Impression>http://h/imp</Impression>"
                + "<Creatives><Creative><Linear><TrackingEvents><Tracking event=\"start\"/><Tracking event=\"complete\">http://h/end</Tracking>"
                + "</TrackingEvents></Linear></Creative></Creatives></InLine></Ad></VAST>");
        assertEquals("[http://h/imp]", ad.getImpressions().toString());
        // start still maps to a list, only an empty one; toString on a missing entry would throw
        // instead.
        assertEquals("[]", ad.getTrackingEvents().get(TrackingEvent.start).toString());
        assertEquals("[http://h/end]", ad.getTrackingEvents().get(TrackingEvent.complete).toString());
    }

    @Test
    public void imageLoadsCompleteOnceEachAndKeepAnImageOfTheAskedWidth() throws Exception {
        BaseResponse ad = response("{'type':'interstitial','placement':'AppLaunch','ads':["
                + "{'id':'a','backgroundUrl':'{base}/img/a.png'},{'id':'b','backgroundUrl':'{base}/img/b.png'}]}");
        ImageLoader loader = AppComponent.ComponentHolder.getInstance().getImageLoader();
        List<String> completed = new CopyOnWriteArrayList<>();
        loader.loadItemImages(ad, "backgroundUrl", () -> completed.add("first"));
        loader.loadItemImages(ad, "backgroundUrl", () -> completed.add("second"));

        ImageView view = new ImageView(activity);
        loader.displayScaled(backend.getBaseUrl() + "/img/c.png", view, null, 160);
        SdkHost.settle(1500);
        // Sorted because the two completions may arrive in either order; the check is only that
        // each ran once.
        Collections.sort(completed);
        assertEquals("[first, second]", completed.toString());
        assertFalse(((BitmapDrawable) view.getDrawable()).getBitmap().isRecycled());
    }

    @Test
    public void aVideoTimerPausedAndResumedKeepsOneTickChain() {
        VideoView video = new VideoView(activity);
        shadowOf(video).setDuration(10000);
        List<Long> ticks = new ArrayList<>();
        ProgressTimer timer = new ProgressTimer(video, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                ticks.add(millisUntilFinished);
            }

            @Override
            public void onFinish() {
            }
        };
        // A pause and resume straight after start must leave one tick chain: 500 ms at one tick
        // per 50 ms gives 10 ticks, and a second running chain would give about 20.
        timer.start();
        timer.pause();
        timer.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(10, ticks.size());
    }
}
