/*
 * Full-screen loading view whose background is a translucent shadow or solid black, chosen by the
 * TRANSPARENT argument set in newInstance. The spinner is tinted to a fixed color. A
 * DetachListener, if one is set, runs when the fragment detaches, which lets a caller react once
 * the overlay has left its activity.
 */
package com.valvozo.android.ui;

import android.app.Fragment;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.valvozo.android.R;

public class ProgressFragment extends Fragment {

    private DetachListener listener;

    public static ProgressFragment newInstance(boolean transparent) {
        ProgressFragment fragment = new ProgressFragment();

        Bundle args = new Bundle();
        // Kept in the arguments bundle, which the framework restores when it re-creates the
        // fragment.
        args.putBoolean("TRANSPARENT", transparent);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.color_tv_layout_progress, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewGroup layoutLoader = (ViewGroup) view.findViewById(R.id.layoutLoader);
        // A bundle without the key counts as transparent, because the default is true.
        int color = getArguments().getBoolean("TRANSPARENT", true) ? R.color.color_tv_shadow_layer : R.color.color_tv_black;
        layoutLoader.setBackgroundColor(getResources().getColor(color));

        ProgressBar pbLoader = (ProgressBar) view.findViewById(R.id.pbLoader);
        // SRC_IN keeps the spinner's shape and replaces its color with the tint.
        pbLoader.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_tv_google_play), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The listener is optional; with none set, detaching does nothing extra.
        if (listener != null) {
            listener.onDetached();
        }
    }

    /**
     * Has to be set before the fragment detaches, or the callback is never made.
     */
    public void setListener(DetachListener listener) {
        this.listener = listener;
    }

    public interface DetachListener {

        void onDetached();
    }
}
