/*
 * Runs an email or phone subscription for one ad. setAd picks the mode from the ad's action button
 * and records an interaction. getEmail and getPhone give initial values for the input field,
 * setContact normalizes what was typed, validate checks it, and subscribe sends it through
 * AdInteractionManager. On a sent request the callback saves the contact as the last used one and
 * reports success; failures are only reported. The expected call order is setAd, setContact,
 * validate, then subscribe.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.valvozo.android.AdInteractionManager;
import com.valvozo.android.AppComponent;
import com.valvozo.android.R;
import com.valvozo.android.storage.ConfigStore;

public class SubscriptionManager {

    private Context context;
    private ConfigStore storage;
    private AdResponse.Ad item;
    private boolean emailMode;
    private String input;
    private SubscriptionCallback listener;
    private boolean submitted;

    public SubscriptionManager(Context context) {
        this.context = context;
    }

    public void setAd(AdResponse.Ad item) {
        this.item = item;
        storage = AppComponent.ComponentHolder.getInstance().getConfigStore();
        // Any action other than email, including call, puts the manager in phone mode.
        emailMode = item.getActionButton().isClickToEmail();
        AppComponent.ComponentHolder.getInstance().getAdInteractionManager().trackEvent((BaseResponse.ResponseItem) item);
    }

    public AdResponse.Ad getItem() {
        return item;
    }

    public boolean isEmailMode() {
        return emailMode;
    }

    /**
     * The saved email comes first, then SdkUtils.findUserEmail, then an empty string, so the
     * result is never null.
     */
    public String getEmail() {
        String email = storage.getString(ConfigStore.StringKey.LAST_EMAIL);
        if (TextUtils.isEmpty(email)) {
            email = SdkUtils.findUserEmail(context);
            if (TextUtils.isEmpty(email)) {
                email = "";
            }
        }
        return email;
    }

    public String getPhone() {
        String phone = storage.getString(ConfigStore.StringKey.LAST_PHONE_NUMBER);
        if (TextUtils.isEmpty(phone)) {
            phone = "";
        }
        return phone;
    }

    public void setContact(String input) {
        // Input is trimmed in both modes, and phone mode also passes it through
        // SdkUtils.digitsOnly. validate and subscribe read the stored result.
        this.input = input.trim();
        if (!emailMode) {
            this.input = SdkUtils.digitsOnly(this.input);
        }
    }

    /**
     * Failure is signalled by an IllegalArgumentException whose message is a localized string.
     * Phone mode checks only that the input is non-empty.
     */
    public void validate() {
        if (emailMode) {
            if (!SdkUtils.isValidEmail(input)) {
                throw new IllegalArgumentException(context.getString(R.string.color_tv_invalid_email_address));
            }
        } else {
            if (TextUtils.isEmpty(input)) {
                throw new IllegalArgumentException(context.getString(R.string.color_tv_empty_phone_number));
            }
        }
    }

    public void subscribe() {
        AdInteractionManager adInteractionManager = AppComponent.ComponentHolder.getInstance().getAdInteractionManager();
        ResponseListener callback = createSubmitCallback();
        // context is cast to Activity here, so the manager must be built with an Activity for
        // subscribe to work.
        adInteractionManager.subscribeToEngagement((Activity) context, item, emailMode, input, callback);
    }

    private ResponseListener createSubmitCallback() {
        return new ResponseListener() {
            @Override
            public void onRequestSent(HttpResponse response) {
                // Set only when the request is sent; isAwaitingResponse returns this flag.
                submitted = true;
                if (emailMode) {
                    // The normalized input is saved, so getEmail or getPhone offer it next time.
                    storage.putString(ConfigStore.StringKey.LAST_EMAIL, input);
                } else {
                    storage.putString(ConfigStore.StringKey.LAST_PHONE_NUMBER, input);
                }
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onResponseFailed(HttpResponse response) {
                // Failed responses and exceptions both end in onFailure, and neither saves the
                // input.
                if (listener != null) {
                    listener.onFailure();
                }
            }

            @Override
            public void onException(Exception e) {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        };
    }

    public void setCallback(SubscriptionCallback listener) {
        this.listener = listener;
    }

    public boolean isAwaitingResponse() {
        return submitted;
    }

    public interface SubscriptionCallback {

        void onSuccess();

        void onFailure();

    }
}
