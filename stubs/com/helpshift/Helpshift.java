// Stand-in for Helpshift (a support service; not served). It keeps what it is given (install
// keys, user, language, breadcrumbs, device token, push, the screens shown with their options)
// for the caller to read back through received(), and answers as the service would on the main
// thread: the rate-app alert answers SUCCESS for a store URL and FAIL without one; every screen
// begins and ends a session; a conversation starts with the "conversationPrefillText" option and
// gets one agent reply, which is counted as unread until the next conversation is shown.
package com.helpshift;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Helpshift {
	public enum HS_RATE_ALERT { CLOSE, FEEDBACK, SUCCESS, FAIL }

	public enum ENABLE_CONTACT_US { ALWAYS, AFTER_VIEWING_FAQS, NEVER }

	public interface HelpshiftDelegate {
		void helpshiftSessionBegan();

		void helpshiftSessionEnded();

		void newConversationStarted(String newConversationMessage);

		void userRepliedToConversation(String newMessage);

		void userCompletedCustomerSatisfactionSurvey(int rating, String feedback);

		void displayAttachmentFile(File attachmentFile);

		void didReceiveNotification(int newMessagesCount);
	}

	private static final Handler main = new Handler(Looper.getMainLooper());
	private static final Map<String, Object[]> received = new HashMap<>();
	private static final List<String> breadCrumbs = new ArrayList<>();
	private static HelpshiftDelegate delegate;
	private static int unreadCount;

	/** What the SDK was last given by the named call (e.g. "install", "login", "showFAQSection"). */
	public static Object[] received(String call) {
		return call.equals("breadCrumbs") ? breadCrumbs.toArray() : received.get(call);
	}

	private static void keep(String call, Object... values) {
		received.put(call, values);
	}

	public static void install(Application application, String apiKey, String domain, String appId, HashMap config) {
		keep("install", apiKey, domain, appId, config);
	}

	public static void setDelegate(HelpshiftDelegate helpshiftDelegate) {
		delegate = helpshiftDelegate;
	}

	public static void setNameAndEmail(String name, String email) {
		keep("setNameAndEmail", name, email);
	}

	public static void setSDKLanguage(String locale) {
		keep("setSDKLanguage", locale);
	}

	public static void setUserIdentifier(String userIdentifier) {
		keep("setUserIdentifier", userIdentifier);
	}

	public static void login(String identifier, String name, String email) {
		keep("login", identifier, name, email);
	}

	public static void logout() {
		received.remove("login");
	}

	public static void leaveBreadCrumb(String breadCrumb) {
		breadCrumbs.add(breadCrumb);
	}

	public static void clearBreadCrumbs() {
		breadCrumbs.clear();
	}

	public static void registerDeviceToken(Context context, String deviceToken) {
		keep("registerDeviceToken", deviceToken);
	}

	public static void handlePush(Context context, Intent intent) {
		keep("handlePush", intent.getStringExtra("issue_id"));
	}

	public static void showAlertToRateApp(final String url, final HSAlertToRateAppListener listener) {
		main.post(new Runnable() {
			@Override
			public void run() {
				// No alert is shown, and CLOSE or FEEDBACK never come back in this stub; the SDK
				// shows the alert and reports the user's choice.
				listener.onAction(url == null || url.isEmpty() ? HS_RATE_ALERT.FAIL : HS_RATE_ALERT.SUCCESS);
			}
		});
	}

	public static void getNotificationCount(final Handler success, Handler failure) {
		main.post(new Runnable() {
			@Override
			public void run() {
				Bundle count = new Bundle();
				count.putInt("value", unreadCount);
				Message.obtain(success, 0, count).sendToTarget();
			}
		});
	}

	public static void showFAQs(Activity activity) {
		showFAQs(activity, null);
	}

	public static void showFAQs(Activity activity, HashMap config) {
		// No FAQ screen opens in this stub; the call is only recorded and a session reported,
		// while the SDK shows its screen.
		keep("showFAQs", config);
		session(null);
	}

	public static void showFAQSection(Activity activity, String sectionPublishId) {
		showFAQSection(activity, sectionPublishId, null);
	}

	public static void showFAQSection(Activity activity, String sectionPublishId, HashMap config) {
		keep("showFAQSection", sectionPublishId, config);
		session(null);
	}

	public static void showSingleFAQ(Activity activity, String questionPublishId) {
		showSingleFAQ(activity, questionPublishId, null);
	}

	public static void showSingleFAQ(Activity activity, String questionPublishId, HashMap config) {
		keep("showSingleFAQ", questionPublishId, config);
		session(null);
	}

	public static void showConversation(Activity activity) {
		showConversation(activity, null);
	}

	public static void showConversation(Activity activity, HashMap config) {
		keep("showConversation", config);
		Object prefill = config == null ? null : config.get("conversationPrefillText");
		session(prefill == null ? "" : prefill.toString());
	}

	/** A screen's session; with a conversation message, the conversation starts and the agent replies. */
	private static void session(final String conversationMessage) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (delegate == null) {
					return;
				}
				delegate.helpshiftSessionBegan();
				if (conversationMessage != null) {
					unreadCount = 0;
					delegate.newConversationStarted(conversationMessage);
					unreadCount++;
					delegate.didReceiveNotification(unreadCount);
				}
				delegate.helpshiftSessionEnded();
			}
		});
	}
}
