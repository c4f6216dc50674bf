/*
 * Base fragment for a grid of ad recommendations. attachResponse stores the response as a JSON
 * string argument, and onViewCreated finds the grid and favorite image, then parses that string
 * back into adResponse. Adapter item clicks are delegated to ClickHandler together with the
 * response placement. onItemClick tracks the item and pops up the favorite image, and a handler
 * hides it again 1200 ms after the last click. Key and touch hooks return false so that subclasses
 * can override them.
 */
package com.valvozo.android.ui;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.valvozo.android.AppComponent;
import com.valvozo.android.R;

import org.json.JSONException;
import org.json.JSONObject;

import ads.AdListAdapter;
import ads.AnimationHelper;
import ads.BaseResponse;
import ads.ClickHandler;
import ads.RecommendationsResponse;
import ads.SdkLog;

public abstract class BaseGridFragment extends Fragment {

    protected RecyclerView gridView;
    protected BaseResponse adResponse;
    protected AdListAdapter.ItemClickListener itemClickListener;
    protected ClickHandler.ItemClickListener transitionListener;
    protected AnimationHelper animations;
    private View favoriteImage;
    private Handler handler;
    /**
     * Kept as a field so showFavoriteImage can cancel a pending hide before it posts a new one.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideFavoriteImage();
        }
    };

    protected static BaseGridFragment attachResponse(BaseGridFragment fragment, BaseResponse response) {
        Bundle args = new Bundle();
        // The response is serialized with toString and rebuilt in parseResponse with new
        // JSONObject, so toString must produce valid JSON.
        args.putString("response", response.toString());
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        animations = AppComponent.ComponentHolder.getInstance().getAnimationHelper();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        gridView = (RecyclerView) view.findViewById(R.id.rvGrid);
        gridView.removeAllViews();
        favoriteImage = view.findViewById(R.id.ivFavoriteImage);

        handler = new Handler();

        // Runs after the views and handler exist. adResponse stays null until this point.
        parseResponse();
    }

    private void parseResponse() {
        try {
            String responseData = getArguments().getString("response");
            adResponse = BaseResponse.create(new JSONObject(responseData));
        } catch (JSONException e) {
            SdkLog.logError("Wrong server response passed to " + FeaturedGridFragment.class.getName());
            getActivity().finish();
        }
    }

    protected void onItemClick(RecommendationsResponse.Recommendation item) {
        AppComponent.ComponentHolder.getInstance().getAdInteractionManager().trackPost(item);
        showFavoriteImage();
    }

    private void showFavoriteImage() {
        // Grows from nothing to full size over 200 ms.
        animations.animateScale(favoriteImage, 0.0f, 1.0f, 200);

        // The elevation animation needs API 21; older devices only scale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            favoriteImage.animate().z(20).setDuration(200).start();
        }
        favoriteImage.setVisibility(View.VISIBLE);

        // Removing the callback first restarts the 1200 ms timer. For example, clicks at 0 ms and
        // 1000 ms keep the image up until 2200 ms.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 1200L);
    }

    private void hideFavoriteImage() {
        animations.animateScale(favoriteImage, 1.0f, 0.0f, 200);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            favoriteImage.animate().z(0).setDuration(200).start();
        }
        favoriteImage.setVisibility(View.GONE);
    }

    protected void setupItemClickListener() {
        itemClickListener = createItemClickListener();
    }

    @NonNull
    private AdListAdapter.ItemClickListener createItemClickListener() {
        return new AdListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, BaseResponse.ResponseItem item) {
                // transitionListener is read at click time, so a subclass may set it after
                // setupItemClickListener.
                ClickHandler.handleClick(getActivity(), view, adResponse.getPlacement(), item, transitionListener);
            }
        };
    }

    public boolean handleKeyEvent(KeyEvent event) {
        return false;
    }

    public boolean handleTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the references to the grid and the listeners once the fragment is destroyed.
        gridView = null;
        itemClickListener = null;
        transitionListener = null;
    }
}
