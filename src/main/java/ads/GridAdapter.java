/*
 * Binds recommendation items into a grid RecyclerView and, on phones, keeps input focus and a
 * video preview on whichever item the snap helper centres. onAttachedToRecyclerView must run
 * before binding or scrolling, because it stores the RecyclerView and layout manager that the
 * scroll listener and impression reporting read. Both scroll state changes and binds pass the
 * fully visible position range to reportImpressions. While scrolling away from the list ends, the
 * snapped item loses focus and shows its overlay. When scrolling stops, the snapped item gets
 * focus and, where OpenGL ES 2 is supported, has its overlay hidden and onAttach called.
 */
package ads;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvozo.android.R;
import com.valvozo.android.ui.ScrollingListenableGridLayoutManager;

public class GridAdapter extends AdListAdapter {

    private RecyclerView recyclerView;
    private ScrollingListenableGridLayoutManager layoutManager;
    private SnapHelper snapHelper;
    private final SelectListener selectListener;
    private final Context context;
    /**
     * Set once the first item has been focused, so binding position 0 again later does not pull
     * focus back to it.
     */
    private boolean focusRequested = false;
    private static boolean openGlEs2Supported = false;

    public GridAdapter(BaseResponse response, ItemClickListener listener, AdLoadState adLoadState,
                       SelectListener selectListener, Context context) {
        super(response, listener, adLoadState, 2);
        this.selectListener = selectListener;
        this.context = context;
        openGlEs2Supported = SdkUtils.supportsOpenGlEs2(this.context);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // Snapping is installed only on non-tablets; the focus code in the scroll listener reads
        // snapHelper, and its callers check the same condition first.
        if (!SdkUtils.isTablet(context)) {
            snapHelper = new LinearSnapHelper();
            snapHelper.attachToRecyclerView(recyclerView);
        }
        // The cast assumes the RecyclerView was given a ScrollingListenableGridLayoutManager
        // before this adapter was attached.
        this.layoutManager = (ScrollingListenableGridLayoutManager) recyclerView.getLayoutManager();
        this.layoutManager.setScrollListener(createScrollListener());
    }

    private ScrollingListenableGridLayoutManager.ScrollStateListener createScrollListener() {
        return new ScrollingListenableGridLayoutManager.ScrollStateListener() {
            // Adapter position of the item that was snapped when scrolling last stopped; it starts
            // at 0, matching the first item that focusFirstItem handles.
            private int lastPosition = 0;
            @Override
            public void onScrollState(int state) {
                updateVisiblePositions();
                // Focus is dropped only mid-list; near either end the snapped item keeps its state
                // while scrolling.
                if (state != RecyclerView.SCROLL_STATE_IDLE && !SdkUtils.isTablet(context) && isNotAtEdges()) {
                    applyFocus(false);
                    restoreFocus();
                }
            }

            @Override
            public void onScrollIdle() {
                if(!SdkUtils.isTablet(context)) {
                    applyFocus(true);
                    restoreFocus();
                    VideoViewHolder holder = findSnapHolder();
                    if (holder != null) {
                        lastPosition = holder.getAdapterPosition();
                    }
                }
            }

            private boolean isNotAtEdges() {
                // True only when neither end item is fully visible: with 10 items and positions 3
                // to 5 fully visible it is true, but if position 0 or 9 is fully visible it is
                // false.
                return layoutManager.findFirstCompletelyVisibleItemPosition() != 0 &&
                        layoutManager.findLastCompletelyVisibleItemPosition() != recyclerView.getAdapter().getItemCount() - 1;
            }

            private void restoreFocus() {
                // Covers a remembered end item that has partly scrolled out, e.g. lastPosition 0
                // while position 1 is the first fully visible one; that item is then unfocused and
                // gets its overlay back.
                if (isAtFirstItem() || isAtLastItem()) {
                    VideoViewHolder holder = (VideoViewHolder) recyclerView.findViewHolderForAdapterPosition(lastPosition);
                    // findViewHolderForAdapterPosition returns null when that position has no
                    // laid-out view, for example after scrolling far away.
                    if (holder != null) {
                        applyFocusToHolder(false, holder);
                    }
                }
            }

            private boolean isAtLastItem() {
                return lastPosition == recyclerView.getAdapter().getItemCount() - 1 &&
                        layoutManager.findLastCompletelyVisibleItemPosition() != recyclerView.getAdapter().getItemCount() - 1;
            }

            private boolean isAtFirstItem() {
                return lastPosition == 0 && layoutManager.findFirstCompletelyVisibleItemPosition() != 0;
            }

            private void applyFocus(boolean focus) {
                VideoViewHolder holder = findSnapHolder();
                applyFocusToHolder(focus, holder);
            }

            private void applyFocusToHolder(boolean focus, VideoViewHolder holder) {
                if (focus) {
                    holder.itemView.requestFocus();
                    // openGlEs2Supported is static, so the last constructed adapter decides it for
                    // all instances.
                    if(openGlEs2Supported) {
                        holder.hideOverlay();
                        holder.onAttach();
                    }
                } else {
                    holder.itemView.clearFocus();
                    holder.showOverlay();
                }
            }

            private VideoViewHolder findSnapHolder() {
                // findSnapView picks the child closest to the layout manager's snap target; the
                // cast is to VideoViewHolder, the only holder type onCreateViewHolder returns.
                View view = snapHelper.findSnapView(layoutManager);
                return (VideoViewHolder) recyclerView.findContainingViewHolder(view);
            }

        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((VideoViewHolder) holder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleItem((VideoViewHolder) holder);
    }

    public VideoViewHolder createItemView(ViewGroup parent, int viewType) {
        android.view.ViewGroup itemView = (android.view.ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.color_tv_mobile_item_grid, parent, false);
        // Width is 1.2 times the parent height, so a 500 px tall grid gives 600 px items; the int
        // cast drops any fraction.
        itemView.getLayoutParams().width = (int) (parent.getHeight() * 0.75F * 1.6);
        if(SdkUtils.isTablet(parent.getContext())) {
            // Tablets halve that width, turning the 600 px example into 300, and the item is made
            // unfocusable since no snap-driven focus runs there.
            itemView.getLayoutParams().width = itemView.getLayoutParams().width / 2;
            itemView.setFocusable(false);
        }
        VideoViewHolder viewHolder = new VideoViewHolder(itemView);
        // Each new holder receives the whole response once at creation; per-position data arrives
        // later through bindVideo.
        viewHolder.bindItem(response);
        return viewHolder;
    }

    public void bindItem(final VideoViewHolder holder, int position) {
        final RecommendationsResponse.Recommendation recommendation = (RecommendationsResponse.Recommendation) items.get(position);
        holder.bindVideo(recommendation);
        holder.setOnItemClickListener(createItemClickListener(holder, recommendation));
        holder.setOnFavoriteClickListener(createSelectListener(recommendation));
        // Binding can change which items are fully visible, so the impression range is reported
        // again here.
        updateVisiblePositions();
        if (position == 0) {
            attachTimer(holder);
            focusFirstItem(holder);
        }
    }

    private void focusFirstItem(final VideoViewHolder holder) {
        // Runs at most once per adapter, and only on phones where SdkUtils.supportsOpenGlEs2
        // holds, giving the first item the same focused state applied when scrolling stops.
        if(!focusRequested && !SdkUtils.isTablet(context) && SdkUtils.supportsOpenGlEs2(context)) {
            focusRequested = true;
            holder.itemView.requestFocus();
            holder.hideOverlay();
            holder.onAttach();
        }
    }

    private View.OnClickListener createItemClickListener(final VideoViewHolder holder,
                                                         final RecommendationsResponse.Recommendation recommendation) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.pulsePlayButton();
                // The Handler uses the looper of the thread handling the click, so the listener
                // runs 200 ms later on that thread, after the play button pulse has begun.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onItemClick(holder.itemView, recommendation);
                    }
                }, 200);
            }
        };
    }

    private View.OnClickListener createSelectListener(final RecommendationsResponse.Recommendation recommendation) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectListener.onSelect(recommendation);
            }
        };
    }

    public void recycleItem(VideoViewHolder holder) {
        holder.clear();
        super.onViewRecycled(holder);
    }

    private void updateVisiblePositions() {
        // The range is the first and last fully visible adapter positions; both are
        // RecyclerView.NO_POSITION when no item is fully visible.
        reportImpressions(layoutManager.findFirstCompletelyVisibleItemPosition(),
                layoutManager.findLastCompletelyVisibleItemPosition());
    }

    public interface SelectListener {
        void onSelect(RecommendationsResponse.Recommendation recommendation);
    }
}
