package ads;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;

import com.valvozo.android.AppComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the grids of ads and recommendations. It keeps loading further pages (the response's
 * "more" URL) until it holds minItems items or nothing more is to be had, then tells the load
 * state; it reports each item's impression once, when the item is fully visible, and drives the
 * autoplay countdown of the first card.
 */
public abstract class AdListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected BaseResponse response;
    protected List<BaseResponse.ResponseItem> items;
    protected ItemClickListener listener;
    protected String requestUrl;
    /**
     * Positions whose impression has been reported; never cleared, so each position reports once
     * for the adapter's life.
     */
    protected SparseBooleanArray viewed = new SparseBooleanArray();
    protected long lastLoadTime;
    protected int itemStart;
    private final AdLoadState loadState;
    private final int minItems;
    private AutoPlayable autoPlayable;
    private boolean started;

    protected AdListAdapter(BaseResponse response, ItemClickListener listener, AdLoadState loadState, int minItems) {
        this.response = response;
        this.listener = listener;
        this.loadState = loadState;
        this.minItems = minItems;
        // A copy, so appending further pages leaves the response's own list as it was.
        this.items = new ArrayList<>(response.getItems());
        this.requestUrl = moreUrl(response);
        // Runs inside this constructor, before a subclass's field initialisers, so overrides must
        // not rely on its own fields.
        onItemsReady();
        if (!isFull()) {
            // Loading of further pages starts here when the first page is short.
            requestAds();
        }
    }

    /**
     * The next page's URL; null when there is none (the responses give "" or null).
     */
    private static String moreUrl(BaseResponse response) {
        return TextUtils.isEmpty(response.getMoreUrl()) ? null : response.getMoreUrl();
    }

    /**
     * Full when it holds minItems items or no further page can be loaded.
     */
    public boolean isFull() {
        // A missing or empty URL counts as full. With minItems 10, four items and no next page,
        // the adapter is full.
        return items.size() >= minItems || TextUtils.isEmpty(requestUrl);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Called once the first page's items are in place.
     */
    protected void onItemsReady() {
    }

    protected MoreItemsListener createListener() {
        return new MoreItemsListener();
    }

    protected void requestAds() {
        AppComponent.ComponentHolder.getInstance().getAdInteractionManager().loadMoreAds(requestUrl, createListener());
    }

    protected void reportImpressions(int first, int last) {
        // The layout gives NO_POSITION when no item is fully visible.
        if (first == RecyclerView.NO_POSITION || last == RecyclerView.NO_POSITION) {
            return;
        }
        // Stops at items.size() in case the visible range reaches past the items held.
        for (int position = first; position <= last && position < items.size(); position++) {
            if (!viewed.get(position)) {
                viewed.put(position, true);
                AppComponent.ComponentHolder.getInstance().getAdInteractionManager().trackEvent(items.get(position));
            }
        }
    }

    private boolean isAutoPlayEnabled() {
        return response instanceof RecommendationsResponse && ((RecommendationsResponse) response).isAutoPlayEnabled();
    }

    protected void attachTimer(AutoPlayable holder) {
        autoPlayable = holder;
        if (isAutoPlayEnabled()) {
            // The response gives seconds and the countdown takes milliseconds: 5 becomes 5000.
            holder.prepareCountdown(((RecommendationsResponse) response).getAutoPlayDuration() * 1000);
            // If start() came before the card was attached, its countdown starts now.
            if (started) {
                holder.startCountdown();
            }
        }
    }

    /**
     * Starts the autoplay countdown of the first card.
     */
    public void start() {
        started = true;
        if (autoPlayable != null && isAutoPlayEnabled()) {
            autoPlayable.startCountdown();
        }
    }

    public void stop() {
        started = false;
        if (autoPlayable != null) {
            // Cancelled whether or not autoplay is enabled.
            autoPlayable.cancelCountdown();
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, BaseResponse.ResponseItem item);
    }

    /**
     * Told when loading has finished and the adapter is full.
     */
    public static class AdLoadState {
        public void markFinished() {
        }
    }

    /**
     * Appends a further page of items, then loads the next one or tells the load state it is full.
     * A failed page ends the loading.
     */
    public class MoreItemsListener extends ResponseListener {

        protected void beforeItemsAdded() {
        }

        protected void afterItemsAdded() {
        }

        protected void onItemsInserted(List<BaseResponse.ResponseItem> newItems) {
            lastLoadTime = System.currentTimeMillis();
            notifyItemRangeInserted(itemStart, newItems.size());
        }

        @Override
        public void onAdsLoaded(BaseResponse newResponse) {
            // Updated before the items, so isFull() below sees the next page's URL.
            requestUrl = moreUrl(newResponse);
            // Recorded before the add, so the inserted range begins at the first new item. With 8
            // items and 5 new, notifyItemRangeInserted(8, 5) is called.
            itemStart = items.size();
            beforeItemsAdded();
            items.addAll(newResponse.getItems());
            afterItemsAdded();
            onItemsInserted(new ArrayList<>(items.subList(itemStart, items.size())));
            loadNextOrFinish();
        }

        @Override
        public void onResponseFailed(HttpResponse failedResponse) {
            // A failed page clears the URL, so the adapter counts as full and the load state is
            // told. There is no retry.
            requestUrl = null;
            loadNextOrFinish();
        }

        @Override
        public void onException(Exception e) {
            requestUrl = null;
            loadNextOrFinish();
        }

        private void loadNextOrFinish() {
            if (isFull()) {
                loadState.markFinished();
            } else {
                requestAds();
            }
        }
    }
}
