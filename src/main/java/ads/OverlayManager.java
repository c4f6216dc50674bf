/*
 * Shows and removes one static progress fragment over an activity's whole window. Showing always
 * dismisses any earlier overlay first, so at most one is tracked. Dismissing with a listener
 * either hands it to the fragment or calls it at once when no overlay is tracked.
 */
package ads;

import android.app.Activity;
import android.app.FragmentTransaction;

import com.valvozo.android.ui.ProgressFragment;

public class OverlayManager {
    private static ProgressFragment overlay;

    public static void showOverlay(Activity activity) {
        dismissOverlay(activity);

        // the decor view gets a fixed id so the overlay fragment can be attached to it
        activity.getWindow().getDecorView().setId(99);
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        overlay = ProgressFragment.newInstance(true);
        // Must follow the id assignment above, since the transaction looks up container 99.
        transaction.add(99, overlay);
        // A plain commit is used here. The platform rejects it after the activity has saved its
        // state.
        transaction.commit();
    }

    public static void showOverlayNonDismissible(Activity activity) {
        dismissOverlay(activity);

        activity.getWindow().getDecorView().setId(99);
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        // Same steps as showOverlay, with false passed to the fragment factory.
        overlay = ProgressFragment.newInstance(false);
        transaction.add(99, overlay);
        transaction.commit();
    }

    public static void dismissOverlay(Activity activity) {
        dismissOverlayWithCallback(activity, null);
    }

    public static void dismissOverlayWithCallback(Activity activity, ProgressFragment.DetachListener listener) {
        if (overlay != null) {
            // The listener is handed to the fragment before removal.
            overlay.setListener(listener);

            FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
            transaction.remove(overlay);
            // Allowing state loss lets removal happen even after the activity has saved its state.
            transaction.commitAllowingStateLoss();
            // The reference is cleared right away, so isOverlayShowing turns false before the
            // removal has actually run.
            overlay = null;
        } else if (listener != null) {
            // With no overlay the listener runs immediately, so callers always get their callback.
            listener.onDetached();
        }
    }

    public static boolean isOverlayShowing() {
        return overlay != null;
    }
}
