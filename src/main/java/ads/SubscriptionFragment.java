/*
 * Shows a subscription form for one ad, takes an email address or phone number, submits it and
 * swaps the form for a thank-you panel. The ad is handed in through newInstance and saved as a
 * JSON string so it can be rebuilt after recreation. onViewCreated passes it to a
 * SubscriptionManager, which decides between email and phone mode and supplies the description and
 * any stored contact. Submission runs through submitForm, the manager's validate and subscribe,
 * and a callback that either animates to the thank-you panel or re-enables the button. In phone
 * mode a voice button can fill the number through SpeechRecognizer, first asking for the
 * microphone permission through the hosting AdActivity.
 */
package ads;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valvozo.android.AppComponent;
import com.valvozo.android.ColorTvSdk;
import com.valvozo.android.R;
import com.valvozo.android.storage.ConfigStore;
import com.valvozo.android.ui.AdActivity;
import com.valvozo.android.ui.widgets.KeyboardAwareEditText;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionFragment extends Fragment {
    private EditText phoneField;
    private EditText emailField;

    private Button findOutMoreButton;
    private Button speechButton;
    private Button thankYouButton;

    private View thankYouLayout;
    private View formLayout;
    private View voiceOverlay;

    private Activity activity;

    /**
     * Created in onViewCreated from the host activity; the click, submit and focus code all read
     * its email-or-phone mode.
     */
    private SubscriptionManager subscription;

    private AdResponse.Ad ad;
    private AnimationHelper animations;
    private SpeechRecognizer speechRecognizer;
    /**
     * Kept so the permission result can replay the same click once the microphone permission is
     * granted.
     */
    private View.OnClickListener speechClickListener;

    public static SubscriptionFragment newInstance(AdResponse.Ad ad) {
        SubscriptionFragment subscriptionFragment = new SubscriptionFragment();
        subscriptionFragment.setAd(ad);
        return subscriptionFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        animations = AppComponent.ComponentHolder.getInstance().getAnimationHelper();
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    /**
     * Rebuilds the ad from the JSON string stored by onSaveInstanceState. On a JSONException the
     * field is left as it was, and the trace is printed only in debug mode.
     */
    private void restoreState(Bundle savedInstanceState) {
        try {
            String ad = savedInstanceState.getString("ad");
            JSONObject object = new JSONObject(ad);
            this.ad = new AdResponse.Ad(object);
        } catch (JSONException e) {
            if (ColorTvSdk.isDebugMode()) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.color_tv_layout_engagement_subscription, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.activity = getActivity();
        subscription = new SubscriptionManager(activity);
        // If the manager rejects the ad with any exception, the whole host activity is finished
        // and no view is wired up.
        try {
            subscription.setAd(ad);
        } catch (Exception e) {
            activity.finish();
            return;
        }
        formLayout = view.findViewById(R.id.layoutForm);

        TextView formDescription = (TextView) view.findViewById(R.id.tvFormDescription);
        emailField = (EditText) view.findViewById(R.id.etEmail);
        phoneField = (EditText) view.findViewById(R.id.etPhoneNumber);
        findOutMoreButton = (Button) view.findViewById(R.id.btnFindOutMore);
        speechButton = (Button) view.findViewById(R.id.btnRecognizeSpeech);
        thankYouLayout = view.findViewById(R.id.layoutThankYou);
        thankYouButton = (Button) view.findViewById(R.id.btnThankYou);

        formDescription.setText(subscription.getItem().getDescription());
        // The voice button is offered only when a recogniser exists on the device, the form is in
        // phone mode, and the stored config flag allows recording audio, which counts as allowed
        // when unset.
        if (SpeechRecognizer.isRecognitionAvailable(activity.getApplicationContext())
                && !subscription.isEmailMode()
                && AppComponent.ComponentHolder.getInstance().getConfigStore().getBoolean(
                ConfigStore.BooleanKey.RECORD_AUDIO_ENABLED, true)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // A high elevation on API 21 and later draws the voice overlay above the form's
                // other views.
                view.findViewById(R.id.voice_recognition_overlay_container).setZ(1000f);
            }
            this.voiceOverlay = view.findViewById(R.id.voice_recognition_overlay);
            speechClickListener = new VoiceClickListener();
            speechButton.setOnClickListener(speechClickListener);
            speechButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // On focus the button rises to elevation 4 and grows to 1.1 over 300 ms;
                    // losing focus reverses both. The scale's fill-after holds each end size in
                    // between.
                    if (hasFocus) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            speechButton.animate().z(4F).setDuration(300).start();
                        }
                        animations.animateScale(speechButton, 1f, 1.1f, 300);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            speechButton.animate().z(0F).setDuration(300).start();
                        }
                        animations.animateScale(speechButton, 1.1f, 1, 300);
                    }
                }
            });
        } else {
            speechButton.setVisibility(View.GONE);
        }

        findOutMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling clicks stops repeated submissions. showError and onSubscriptionFailed
                // turn it back on, while a success leaves it off because the form is hidden.
                findOutMoreButton.setClickable(false);
                submitForm();
            }
        });
        findOutMoreButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        findOutMoreButton.animate().z(4F).setDuration(300).start();
                    }
                    animations.animateScale(findOutMoreButton, 1f, 1.1f, 300);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        findOutMoreButton.animate().z(0F).setDuration(300).start();
                    }
                    animations.animateScale(findOutMoreButton, 1.1f, 1f, 300);
                }
            }
        });

        emailField.setVisibility(subscription.isEmailMode() ? View.VISIBLE : View.GONE);
        phoneField.setVisibility(subscription.isEmailMode() ? View.GONE : View.VISIBLE);

        // The watcher formats digits as a phone number while typing. Both fields are then cast to
        // KeyboardAwareEditText, so the layout must supply that type, and each is given the
        // find-out-more button.
        phoneField.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        ((KeyboardAwareEditText) phoneField).setFindOutMoreButton(findOutMoreButton);
        ((KeyboardAwareEditText) emailField).setFindOutMoreButton(findOutMoreButton);

        // The stored contact from the manager prefills the visible field, which takes focus;
        // focusFirstField may move that focus on afterwards.
        if (subscription.isEmailMode()) {
            emailField.setText(subscription.getEmail());
            emailField.requestFocus();
        } else {
            phoneField.setText(subscription.getPhone());
            phoneField.requestFocus();
        }

        thankYouButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });

        // The reveal animation runs only on first creation; after recreation the form is shown at
        // once.
        if (savedInstanceState == null) {
            revealForm();
        } else {
            formLayout.setVisibility(View.VISIBLE);
        }

        focusFirstField();
    }

    private void submitForm() {
        // The contact is read from whichever field matches the manager's mode, so text typed in
        // the hidden field is never sent.
        if (subscription.isEmailMode()) {
            subscription.setContact(emailField.getText().toString());
        } else {
            subscription.setContact(phoneField.getText().toString());
        }

        // validate reports an invalid contact by throwing IllegalArgumentException, whose message
        // is shown as a toast. The callback is set before subscribe so the result has somewhere to
        // go.
        try {
            subscription.validate();
            subscription.setCallback(createSubmitCallback());
            subscription.subscribe();
        } catch (IllegalArgumentException e) {
            showError(e.getMessage());
        }
    }

    private SubscriptionManager.SubscriptionCallback createSubmitCallback() {
        return new SubscriptionManager.SubscriptionCallback() {
            @Override
            public void onSuccess() {
                onSubscribed();
            }

            @Override
            public void onFailure() {
                onSubscriptionFailed();
            }
        };
    }

    /**
     * Besides the toast, re-enables the submit button that the click listener disabled.
     */
    public void showError(String errorMessage) {
        Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
        findOutMoreButton.setClickable(true);
    }

    public void onSubscribed() {
        hideFormWithReveal();
    }

    public void onSubscriptionFailed() {
        findOutMoreButton.setClickable(true);
        Toast.makeText(activity, "Subscription failed", Toast.LENGTH_SHORT).show();
    }

    /**
     * The circular reveal needs Lollipop; older versions fade the form out instead. The thank-you
     * panel appears only after the form's hide animation ends.
     */
    private void hideFormWithReveal() {
        // The circle centres on the form, so a 600 by 400 form gives (300, 200). The radius
        // shrinks from a fixed 1080 pixels to 0 regardless of the form's size.
        int cx = formLayout.getWidth() / 2;
        int cy = formLayout.getHeight() / 2;
        Animator anim = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            anim = ViewAnimationUtils.createCircularReveal(formLayout, cx, cy, 1080, 0).setDuration(300);
        } else {
            anim = ObjectAnimator.ofFloat(formLayout, View.ALPHA, 1, 0).setDuration(300);
        }
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // INVISIBLE hides the form while keeping its place in the layout, unlike GONE.
                formLayout.setVisibility(View.INVISIBLE);
                showThankYou();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim.start();
    }

    /**
     * On API 21 and later the panel grows from its centre to a 1080-pixel radius in 200 ms; older
     * versions simply make it visible. Focus then moves to its button, whose click finishes the
     * host activity.
     */
    public void showThankYou() {
        int cx = thankYouLayout.getWidth() / 2;
        int cy = thankYouLayout.getHeight() / 2;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator anim = ViewAnimationUtils.createCircularReveal(thankYouLayout, cx, cy, 0, 1080).setDuration(200);
            anim.start();
        }
        thankYouLayout.setVisibility(View.VISIBLE);
        thankYouButton.requestFocus();
    }

    private void revealForm() {
        // The zero specs measure the form unconstrained so a height is known before layout. The x
        // centre comes from the layout params width instead of a measured width.
        formLayout.measure(0, 0);
        int cx = formLayout.getLayoutParams().width / 2;
        int cy = formLayout.getMeasuredHeight() / 2;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewAnimationUtils.createCircularReveal(formLayout, cx, cy, 0, 1080).setDuration(500).start();
        }
        // On older API levels the form just appears without animation.
        formLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A field already prefilled with text sends focus to the find-out-more button so the user can
     * submit at once; an empty field keeps the focus it was given.
     */
    private void focusFirstField() {
        if (subscription.isEmailMode()) {
            if (emailField.getText().length() > 0) {
                findOutMoreButton.requestFocus();
            }
        } else {
            if (phoneField.getText().length() > 0) {
                findOutMoreButton.requestFocus();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Relies on Ad.toString producing JSON that the Ad(JSONObject) constructor accepts in
        // restoreState.
        outState.putString("ad", ad.toString());
    }

    public boolean isAwaitingResponse() {
        return subscription.isAwaitingResponse();
    }

    public void setAd(AdResponse.Ad ad) {
        this.ad = ad;
    }

    /**
     * voiceOverlay stays null when the voice button is hidden, so this returns false then.
     */
    public boolean isVoiceOverlayShown() {
        return voiceOverlay != null && voiceOverlay.isShown();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The last recognizer is destroyed with the fragment.
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
    }

    /**
     * Expects a recogniser and overlay set up by an earlier permitted voice click. It cancels
     * listening, hides the overlay with GONE and lets the voice button be clicked again.
     */
    public void stopVoiceRecognition() {
        speechRecognizer.cancel();
        voiceOverlay.setVisibility(View.GONE);
        speechButton.setClickable(true);
    }

    private class VoiceClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Clicks stay blocked until a result, an error or the permission answer re-enables the
            // button.
            speechButton.setClickable(false);
            int permissionCheck = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.RECORD_AUDIO);
            // Without the microphone permission, the host, cast to AdActivity, is given a listener
            // and the request is made. A grant there repeats this click, which then takes the
            // branch below.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                PermissionListener permissionListener = new PermissionListener();
                ((AdActivity) activity).setPermissionListener(permissionListener);
                // Request code 1 is matched in PermissionListener
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            } else {
                voiceOverlay.setVisibility(View.VISIBLE);
                // A new recognizer is created on every click that has the permission; the previous
                // one is destroyed.
                if (speechRecognizer != null) {
                    speechRecognizer.destroy();
                }
                speechRecognizer = SpeechRecognizer.createSpeechRecognizer(activity.getApplicationContext());
                final Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity.getPackageName());
                // The listener is set before startListening so results and errors from this
                // session reach RecognitionCallback.
                speechRecognizer.setRecognitionListener(new RecognitionCallback());
                speechRecognizer.startListening(recognizerIntent);
            }
        }
    }

    private class RecognitionCallback implements RecognitionListener {
        @Override
        public void onReadyForSpeech(Bundle params) {

        }

        @Override
        public void onBeginningOfSpeech() {

        }

        @Override
        public void onRmsChanged(float rmsdB) {

        }

        @Override
        public void onBufferReceived(byte[] buffer) {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onError(int error) {
            // An error hides the overlay, re-enables the voice button and logs the numeric error
            // code; the toast is skipped when no activity is attached.
            voiceOverlay.setVisibility(View.INVISIBLE);
            speechButton.setClickable(true);
            SdkLog.logError("Error while recognizing speech, code: " + error);
            if (activity != null) {
                Toast.makeText(activity.getApplicationContext(), R.string.color_tv_speech_error, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onResults(Bundle results) {
            ArrayList<String> values = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            // Only the top result is used, and only when it is all digits: "5551234" fills the
            // phone field, while "call me" shows the toast. The pattern also accepts an empty
            // string, which clears the field.
            if (values != null && values.size() > 0 && values.get(0).matches("\\d*")) {
                phoneField.setText(values.get(0));
            } else {
                Toast.makeText(getContext(), "Did not recognise proper phone number", Toast.LENGTH_SHORT).show();
            }
            // Whatever the outcome, the overlay hides, the voice button is clickable again and
            // focus moves to the submit button.
            voiceOverlay.setVisibility(View.INVISIBLE);
            speechButton.setClickable(true);
            findOutMoreButton.requestFocus();
        }

        @Override
        public void onPartialResults(Bundle partialResults) {

        }

        @Override
        public void onEvent(int eventType, Bundle params) {

        }
    }

    private class PermissionListener implements AdActivity.PermissionListener {
        @Override
        public void onPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
            switch (requestCode) {
                case 1: {
                    // The button is re-enabled first, so a refusal leaves it usable; on a grant
                    // the replayed click disables it again and starts listening.
                    speechButton.setClickable(true);
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        speechClickListener.onClick(speechButton);
                    } else {
                        Toast.makeText(activity.getApplicationContext(), R.string.color_tv_record_audio_permission_not_granted,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
}
