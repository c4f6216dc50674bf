/*
 * Base RecyclerView row holder that finds the title view and takes the resource and animation
 * helpers from the app component. It then runs init() to cache the context, colors and drawables,
 * which subclasses extend by overriding initColors and initDrawables. bind sets the title from an
 * item, and bindItem lets a response's text colors replace the defaults. Focus changes go through
 * applyFocusedColors and applyUnfocusedColors to the overlay hooks, which do nothing here.
 */
package ads;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valvozo.android.AppComponent;
import com.valvozo.android.R;

public abstract class BaseViewHolder<T extends BaseResponse.ResponseItem> extends RecyclerView.ViewHolder {
    protected final TextView titleView;
    protected int primaryColor;
    /**
     * initColors gives this no default, so it stays 0 until bindItem receives a selected text
     * color.
     */
    protected int secondaryColor;

    protected Context context;
    protected ResourceHelper resources;
    protected AnimationHelper animations;

    public BaseViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tvTitle);
        // Both helpers must be set before init() runs, because initColors reads resources.
        resources = AppComponent.ComponentHolder.getInstance().getResourceHelper();
        animations = AppComponent.ComponentHolder.getInstance().getAnimationHelper();
        init();
    }

    protected void init() {
        context = itemView.getContext();
        initColors();
        initDrawables();
    }

    protected void initColors() {
        primaryColor = resources.getColor(R.color.color_tv_units_center_text_primary);
    }

    protected void initDrawables() {
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void bind(T item) {
        setTitle(item.getTitle());
    }

    public void bindItem(BaseResponse format) {
        applyColors(format.getTextColor());
    }

    /**
     * A null pair or a null member leaves that color unchanged; the selected color goes to
     * secondaryColor and the normal color to primaryColor.
     */
    private void applyColors(BaseResponse.ColorPair colors) {
        if (colors != null) {
            if (colors.getSelectedColor() != null) {
                secondaryColor = colors.getSelectedColor();
            }
            if (colors.getNormalColor() != null) {
                primaryColor = colors.getNormalColor();
            }
        }
    }

    public void showOverlay() { }

    public void hideOverlay() { }

    /**
     * A focused card hides its overlay; an unfocused one shows it again.
     */
    public void applyFocusedColors() {
        hideOverlay();
    }

    public void applyUnfocusedColors() {
        showOverlay();
    }

    public void onAttach() { }

    public void clear() { }

}
