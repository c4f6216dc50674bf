/*
 * Pages through a list of screenshot URLs, inflating one view per page. Each view has a gray
 * progress spinner that hides once the image loader reports the image loaded. Page positions wrap
 * onto the list by modulo. setPrimaryItem records the current and the previous page view, and
 * callers read them through the two getters.
 */
package ads;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.valvozo.android.AppComponent;
import com.valvozo.android.R;

import java.util.List;

public class ScreenshotPagerAdapter extends PagerAdapter {

    LayoutInflater inflater;
    List<String> items;

    private View currentView;
    private View previousView;

    public ScreenshotPagerAdapter(Context ctx, List<String> items) {
        this.items = items;
        this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // A large page count lets the pager appear to loop through the screenshots.
    @Override
    public int getCount() {
        // With 3 screenshots there are 300 pages, and page 299 maps back to index 2 in
        // instantiateItem.
        return items.size() * 100;
    }

    @Override
    public float getPageWidth(int position) {
        return 1f;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // previousView changes only when a different view becomes primary, because the pager can
        // report the same page more than once.
        if (currentView != object) {
            previousView = currentView;
        }
        currentView = (View) object;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // For example, with 3 screenshots, position 7 gives index 1.
        int index = position % items.size();

        final View view = inflater.inflate(R.layout.color_tv_item_screenshot, container, false);
        final ImageView ivScreenshot = (ImageView) view.findViewById(R.id.ivScreenshot);
        // setElevation exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            ivScreenshot.setElevation(5f);
        }

        ProgressBar pbScreenshot = (ProgressBar) view.findViewById(R.id.pbScreenshot);

        String imageUrl = items.get(index);
        // SRC_IN keeps the spinner's shape and replaces its color with the gray.
        pbScreenshot.getIndeterminateDrawable().setColorFilter(pbScreenshot.getContext().getResources().getColor(R.color.color_tv_dark_gray), PorterDuff.Mode.SRC_IN);
        AppComponent.ComponentHolder.getInstance().getImageLoader().display(imageUrl, ivScreenshot, new ImageLoader.ImageListener() {
            @Override
            public void onLoaded() {
                super.onLoaded();
                view.findViewById(R.id.pbScreenshot).setVisibility(View.GONE);
            }
        });

        container.addView(view);
        // The tag holds the page position, not the list index.
        view.setTag(position);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public View getCurrentView() {
        return currentView;
    }

    public View getPreviousView() {
        return previousView;
    }
}
