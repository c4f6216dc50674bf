/*
 * Adapter for a grid that mixes ads and recommendations. It chooses a layout and a holder type per
 * item and tracks which cell has focus. Focusing the last row starts loading the next page. Focus
 * listeners record focusedPosition and focusedHolder, restyle the holder, and call onAttach for
 * completely visible cells, while scroll callbacks report impressions for the completely visible
 * range. Paging relies on the base AdListAdapter. An odd last item is held back so rows stay
 * paired and is put back before the next batch. Newly inserted items slide in, with a duration
 * that shrinks as time passes since the load.
 */
package ads;

import android.animation.Animator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.valvozo.android.R;
import com.valvozo.android.ui.FixedFocusGridGridLayoutManager;
import com.valvozo.android.ui.ScrollingListenableGridLayoutManager;

import java.util.List;

public class FeaturedAdapter extends AdListAdapter {
    /**
     * Stays -1 until a cell gains focus. bindHolder uses it to give focus back to a rebound view
     * at that position.
     */
    private int focusedPosition = -1;
    private GenresViewHolder focusedHolder;
    private View firstView;
    private FixedFocusGridGridLayoutManager layoutManager;
    /**
     * The held-back last item, which beforeItemsAdded appends again before the next batch.
     */
    BaseResponse.ResponseItem pendingItem;
    /**
     * These static fields are shared by every instance. They hold the time of the latest load and
     * the index of its first new item, and animateEntry reads both.
     */
    static long lastAnimationTime;
    static int animatedCount;

    public FeaturedAdapter(BaseResponse response, ItemClickListener listener, AdLoadState loadState) {
        super(response, listener, loadState, 6);
    }

    // While more items can be loaded, an unpaired last item is held back so the grid stays evenly filled.
    final void addPendingItem() {
        // With 7 items and a non-null requestUrl, the item at index 6 moves to pendingItem,
        // leaving 6. With no requestUrl, an odd item stays shown.
        if (requestUrl != null && items.size() % 2 == 1) {
            int lastIndex = items.size() - 1;
            pendingItem = items.get(lastIndex);
            items.remove(lastIndex);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The cast requires the RecyclerView to use FixedFocusGridGridLayoutManager. Later code
        // reads the visible positions from it.
        layoutManager = (FixedFocusGridGridLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setScrollListener(new ScrollingListenableGridLayoutManager.ScrollStateListener() {
            @Override
            public void onScrollState(int state) {
                refreshVisibleItems();
            }

            @Override
            public void onScrollIdle() {
                // This needs a cell to have gained focus before scrolling stops, since
                // focusedHolder is set only by the focus listener.
                focusedHolder.onAttach();
            }
        });
    }

    private void refreshVisibleItems() {
        reportImpressions(layoutManager.findFirstCompletelyVisibleItemPosition(),
                layoutManager.findLastCompletelyVisibleItemPosition());
    }

    @Override
    public int getItemViewType(int position) {
        BaseResponse.ResponseItem content = items.get(position);
        if (content instanceof RecommendationsResponse.Recommendation) {
            if (response instanceof RecommendationsResponse && ((RecommendationsResponse) response).getFormat() == RecommendationsResponse.RecommendationFormat.SIMPLE) {
                return 2;
            } else {
                return 1;
            }
        } else {
            return 0;
        }
    }

    public GenresViewHolder createHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view;
        // The outer layout follows the response format, not the view type. So an ad in a SIMPLE
        // recommendations response still gets the simplified grid layout.
        if (response instanceof RecommendationsResponse && ((RecommendationsResponse) response).getFormat() == RecommendationsResponse.RecommendationFormat.SIMPLE) {
            view = LayoutInflater.from(context).inflate(R.layout.color_tv_simplified_item_grid, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.color_tv_item_grid, parent, false);
        }
        return buildHolder(viewType, context, view);
    }

    private GenresViewHolder buildHolder(int viewType, Context context, View view) {
        GenresViewHolder holder;
        // Each outer layout must contain R.id.card, because the item layout is inflated into it.
        ViewGroup cardView = (ViewGroup) view.findViewById(R.id.card);
        if (viewType == 0) {
            LayoutInflater.from(context).inflate(R.layout.color_tv_layout_ad_item, cardView, true);
            holder = new AdViewHolder(view);
        } else if (viewType == 1) {
            LayoutInflater.from(context).inflate(R.layout.color_tv_layout_recommendation_item, cardView, true);
            holder = new DetailedViewHolder(view);
        } else {
            LayoutInflater.from(context).inflate(R.layout.color_tv_layout_simplified_recommendation_item, cardView, true);
            holder = new OverlayViewHolder(view);
        }
        // The whole response reaches the holder once, at creation, so its colors are stored before
        // any bind.
        holder.bindItem(response);
        return holder;
    }

    public void bindHolder(GenresViewHolder holder, int position) {
        View view = holder.itemView;
        // Gives focus back to the cell that had it when that position is rebound, for example
        // after it scrolls back into view.
        if (position == focusedPosition && !view.hasFocus()) {
            view.requestFocus();
        }
        // The listeners are set on every bind because a recycled holder comes back at another
        // position, and each listener captures this position and item.
        view.setOnFocusChangeListener(focusListener(holder, position));
        final BaseResponse.ResponseItem item = items.get(position);
        holder.bind(item);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, item);
            }
        });
        // Position 0 gets the autoplay timer if its holder supports it. It also takes focus on the
        // very first bind only, since firstView stays set afterwards.
        if (position == 0) {
            if (holder instanceof AutoPlayable) {
                attachTimer((AutoPlayable) holder);
            }
            if (firstView == null) {
                view.requestFocus();
                holder.onAttach();
                firstView = view;
            }
        }
        // Only positions whose viewed flag is false slide in.
        if (!viewed.get(position)) {
            animateEntry(position, view);
        }
        // Impressions are reported again on each bind, since a newly laid out cell can change the
        // visible range.
        refreshVisibleItems();
    }

    private View.OnFocusChangeListener focusListener(final GenresViewHolder holder, final int position) {
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focusedPosition = position;
                    focusedHolder = holder;
                    holder.applyFocusedColors();
                    // A focused cell that is only partly visible does not attach here;
                    // onScrollIdle attaches it when scrolling stops.
                    if (layoutManager.findFirstCompletelyVisibleItemPosition() <= position && layoutManager.findLastCompletelyVisibleItemPosition() >= position) {
                        holder.onAttach();
                    }
                    if (isLastRow(position) && !TextUtils.isEmpty(requestUrl)) {
                        requestAds();
                    }
                } else {
                    holder.applyUnfocusedColors();
                }
            }
        };
    }

    /**
     * With 10 items, positions 8 and 9 form the last row; with 9 items, only position 8 does.
     */
    private boolean isLastRow(int position) {
        if (getItemCount() % 2 == 0) {
            return position >= getItemCount() - 2;
        } else {
            return position >= getItemCount() - 1;
        }
    }

    // Items added shortly after a load slide in; the slide gets shorter the later the item is bound.
    private void animateEntry(int index, final View view) {
        // Only items at or after the first index of the latest load animate. For example, 200 ms
        // after the load the duration is 500: the view starts 500 px to the right and slides back
        // over 500 ms. At 700 ms or later nothing animates.
        if (index - animatedCount >= 0) {
            long timeDiff = System.currentTimeMillis() - lastAnimationTime;
            long duration = 700 - timeDiff;
            if (duration > 0) {
                view.setTranslationX(duration);
                view.animate().translationX(0).setDuration(duration).setInterpolator(new DecelerateInterpolator(1f)).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setTranslationX(0);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
            }
        }
    }

    public void recycleHolder(GenresViewHolder holder) {
        // The holder is cleared before the base recycling so it keeps no content from its last
        // item.
        holder.clear();
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((GenresViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((GenresViewHolder) holder);
    }

    public BaseResponse.ResponseItem getFocusedItem() {
        // focusedPosition is -1 until some cell has gained focus.
        return items.get(focusedPosition);
    }

    @Override
    protected void onItemsReady() {
        addPendingItem();
    }

    @Override
    protected MoreItemsListener createListener() {
        return new MoreItemsListener() {

            @Override
            protected void beforeItemsAdded() {
                // Putting the held-back item back first keeps the original order. For example, 6
                // items plus the pending one make 7; a batch of 6 makes 13, and afterItemsAdded
                // holds back the new last item, leaving 12.
                if (pendingItem != null) {
                    items.add(pendingItem);
                    pendingItem = null;
                }
            }

            @Override
            protected void afterItemsAdded() {
                addPendingItem();
            }

            @Override
            protected void onItemsInserted(List<BaseResponse.ResponseItem> responseItems) {
                super.onItemsInserted(responseItems);
                // lastLoadTime and itemStart come from the base listener. Copying them here makes
                // animateEntry animate only the inserted range, timed from this load.
                lastAnimationTime = lastLoadTime;
                animatedCount = itemStart;
            }
        };
    }
}
