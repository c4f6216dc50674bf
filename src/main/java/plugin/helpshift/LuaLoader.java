/*
 * Exposes the Helpshift support SDK to Lua code in a Corona app. When Lua requires the library,
 * invoke registers one wrapper per function under the library name. Each wrapper forwards to a
 * method that reads positional Lua arguments, converts any option table through convertHashmap,
 * and calls Helpshift. onLoaded must run before any callback reaches Lua, because it sets up the
 * task dispatcher, EventHelper's runtime and the shared session delegate. Rate-app results go out
 * through EventHelper, and notification counts go to a stored Lua reference on the Corona thread.
 */
package plugin.helpshift;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.helpshift.HSAlertToRateAppListener;
import com.helpshift.Helpshift;
import com.helpshift.Log;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;

// This corresponds to the name of the Lua library,
// e.g. [Lua] require "plugin.library"
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
	private Application application;
	
	/**
	 * Single delegate built in the constructor and handed to Helpshift in onLoaded; the
	 * register*Delegates methods later add Lua listeners to this same instance, so they reach the
	 * delegate Helpshift already holds.
	 */
	private HelpshiftSessionDelegate delegateObject;
    
	 
   
   /**
    * Each wrapper pairs a Lua-visible name with one instance method; the string from getName is
    * the key Lua calls, so changing it changes the Lua API.
    */
   private class InstallWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "install";
		}
		@Override
		public int invoke(LuaState L) {
			return install(L);
		}
	}
    
   private class HandlePushWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "handlePush";
		}
		@Override
		public int invoke(LuaState L) {
			return handlePush(L);
		}
	}
    
   private class RegisterDeviceTokenWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "registerDeviceToken";
		}
		@Override
		public int invoke(LuaState L) {
			return registerDeviceToken(L);
		}
	}
    
   private class RegisterConversationDelegatesWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "registerConversationDelegates";
		}
		@Override
		public int invoke(LuaState L) {
			return registerConversationDelegates(L);
		}
	}
    
   private class RegisterSessionDelegatesWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "registerSessionDelegates";
		}
		@Override
		public int invoke(LuaState L) {
			return registerSessionDelegates(L);
		}
	}
    
  
private class ShowAlertToRateAppWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "showAlertToRateApp";
		}
		@Override
		public int invoke(LuaState L) {
			return showAlertToRateApp(L);
		}
	}
 
 
 private class ShowSingleFAQWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "showSingleFAQ";
		}
		@Override
		public int invoke(LuaState L) {
			return showSingleFAQ(L);
		}
	}
 
 
 
 private class ShowFAQSectionWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "showFAQSection";
		}
		@Override
		public int invoke(LuaState L) {
			return showFAQSection(L);
		}
	}
 
 
 
 private class ShowConversationWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "showConversation";
		}
		@Override
		public int invoke(LuaState L) {
			return showConversation(L);
		}
	}
 


 
 
 private class ShowFAQsWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "showFAQs";
		}
		@Override
		public int invoke(LuaState L) {
			return showFAQs(L);
		}
	}
 
 
 
 private class GetNotificationCountWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "getNotificationCount";
		}
		@Override
		public int invoke(LuaState L) {
			return getNotificationCount(L);
		}
	}
 
 
 private class ClearBreadCrumbsWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "clearBreadCrumbs";
		}
		@Override
		public int invoke(LuaState L) {
			return clearBreadCrumbs(L);
		}
	}
 
 
 private class LeaveBreadCrumbWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "leaveBreadCrumb";
		}
		@Override
		public int invoke(LuaState L) {
			return leaveBreadCrumb(L);
		}
	}
 
 
 private class LoginWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "login";
		}
		@Override
		public int invoke(LuaState L) {
			return login(L);
		}
	}
 
 
 private class LogoutWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "logout";
		}
		@Override
		public int invoke(LuaState L) {
			return logout(L);
		}
	}
 
 
 private class SetUserIdentifierWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "setUserIdentifier";
		}
		@Override
		public int invoke(LuaState L) {
			return setUserIdentifier(L);
		}
	}
 
 
 private class SetSDKLanguageWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "setSDKLanguage";
		}
		@Override
		public int invoke(LuaState L) {
			return setSDKLanguage(L);
		}
	}
 
 
 private class SetNameAndEmailWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "setNameAndEmail";
		}
		@Override
		public int invoke(LuaState L) {
			return setNameAndEmail(L);
		}
	}
	

	/**
	 * Registering as a runtime listener here is what makes onLoaded run, and the delegate is
	 * created first so onLoaded never hands Helpshift a null delegate.
	 */
	public LuaLoader() {
		   //  Set up this plugin to listen for Corona runtime events to be received by methods
	       // onLoaded(), onStarted(), onSuspended(), onResumed(), and onExiting().

		CoronaEnvironment.addRuntimeListener(this);
		delegateObject =new HelpshiftSessionDelegate();
		
	}

	@Override
	public int invoke(LuaState L) {
		// A new Lua function needs both a wrapper class and an entry in this array, or Lua cannot
		// see it.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{
				new InstallWrapper(),
				new ShowFAQsWrapper(),
				new ShowConversationWrapper(),
				new ShowFAQSectionWrapper(),
				new ShowSingleFAQWrapper(),
				 new ShowAlertToRateAppWrapper(),
				 new RegisterSessionDelegatesWrapper(),
				 new RegisterConversationDelegatesWrapper(),
				 new RegisterDeviceTokenWrapper(),
				 new HandlePushWrapper(),
				 new ClearBreadCrumbsWrapper(),
				 new GetNotificationCountWrapper(),
				 new LeaveBreadCrumbWrapper(),
				 new LoginWrapper(),
				 new LogoutWrapper(),
				 new SetNameAndEmailWrapper(),
				 new SetSDKLanguageWrapper(),
				 new SetUserIdentifierWrapper()	,				
		};
		// The library name arrives as argument 1 when require calls the loader; register fills a
		// table under that name and leaves it on the stack, and returning 1 hands that table back
		// to require.
		String libName = L.toString( 1 );
		L.register(libName, luaFunctions);
		application =(Application) CoronaEnvironment.getApplicationContext().getApplicationContext();

		return 1;
	}

	@Override
	public void onLoaded( CoronaRuntime runtime )
	{
		// The dispatcher is bound to this runtime's Lua state; getNotificationCount sends its
		// result task through it, so counts can only be delivered after this line has run.
		taskDispatcher = new CoronaRuntimeTaskDispatcher(runtime.getLuaState());
		EventHelper.setRuntime(runtime);
		Helpshift.setDelegate(delegateObject);
	
	}
	@Override
	public void onStarted( CoronaRuntime runtime )
	{
	}

	@Override
	public void onSuspended( CoronaRuntime runtime )
	{
	}

	@Override
	public void onResumed( CoronaRuntime runtime )
	{
	}

	@Override
	public void onExiting( CoronaRuntime runtime )
	{

	}
	
	
	
	/**
	 * Name is argument 1 and email argument 2; a missing argument reads as null and is passed on
	 * unchanged.
	 */
	public int setNameAndEmail(LuaState L) {
		
		String name =L.toString(1);
		String email =L.toString(2);
		
		Helpshift.setNameAndEmail(name, email);
		
		
		return 0;
	}
	
	
	
	public int setSDKLanguage(LuaState L) {
		
		String locale =L.toString(1);
		
		Helpshift.setSDKLanguage(locale);
		
		
		return 0;
	}
	
	
	
	public int setUserIdentifier(LuaState L) {
		
		String userIdentifier =L.toString(1);
		
		Helpshift.setUserIdentifier(userIdentifier);
		
		
		return 0;
	}

	/**
	 * The rate URL is argument 1; the Lua function at argument 2 goes to EventHelper before the
	 * alert is shown, so it is in place when onAction fires.
	 */
	public int showAlertToRateApp(LuaState L) {
		String url = L.toString(1);

		EventHelper.setListener(L.getProxy(2));

		HSAlertToRateAppListener actionListener = new HSAlertToRateAppListener() {
			@Override
			public void onAction(Helpshift.HS_RATE_ALERT action) {
				// Each of the four handled actions dispatches a "RateApp" event with the action's
				// name as text, e.g. SUCCESS sends "SUCCESS"; any other enum value dispatches
				// nothing.
				switch (action) {

				case CLOSE:
					EventHelper.dispatchEvent("RateApp", "CLOSE");
					break;
				case FEEDBACK:
					EventHelper.dispatchEvent("RateApp", "FEEDBACK");
					break;

				case SUCCESS:
					EventHelper.dispatchEvent("RateApp", "SUCCESS");
					break;
				case FAIL:
					EventHelper.dispatchEvent("RateApp", "FAIL");
					break;

				}
			}
		};

		Helpshift.showAlertToRateApp(url, actionListener);

		return 0;
	}

	public int logout(LuaState L) {
		Helpshift.logout();
		return 0;
	}

	/**
	 * Identifier, name and email are arguments 1 to 3 in that order.
	 */
	public int login(LuaState L) {
		String identifier = L.toString(1);
		String name = L.toString(2);
		String email = L.toString(3);
		Helpshift.login(identifier, name, email);

		return 0;
	}

	public int leaveBreadCrumb(LuaState L) {
		String breadCrumb = L.toString(1);
		Helpshift.leaveBreadCrumb(breadCrumb);
		return 0;
	}

	public int clearBreadCrumbs(LuaState L) {
		Helpshift.clearBreadCrumbs();
		return 0;
	}

	/**
	 * Argument 1 must be a Lua function, otherwise checkType raises a Lua error before any
	 * reference is taken. Each call releases the previous reference and stores a new one, so only
	 * the latest listener receives the count.
	 */
	public int getNotificationCount(LuaState L) {
		int listener = 1;
		L.checkType(listener, LuaType.FUNCTION);

		// Releasing the old registry reference keeps repeated calls from piling up entries; only
		// the newest function stays reachable.
		if (notificationCallBackKey != CoronaLua.REFNIL) {
			CoronaLua.deleteRef(L, notificationCallBackKey);
		}
		notificationCallBackKey = CoronaLua.newRef(L, listener);

		try {

			// If no activity exists at call time, the call throws, the catch below prints the
			// trace, and the new reference stays stored with no count delivered.
			CoronaEnvironment.getCoronaActivity().runOnUiThread(
					new Runnable() {
						@Override
						public void run() {
							CoronaActivity activity = CoronaEnvironment
									.getCoronaActivity();
							if (activity != null) {

								
								// This handler is created on the UI thread, so handleMessage runs
								// there; that is why the Lua work is wrapped in a task instead of
								// touching the Lua state directly.
								Handler successHandler = new Handler() {
									@Override
									public void handleMessage(Message msg) {
										// The result is read as a Bundle holding an int under
										// "value"; if that key is absent, getInt gives 0.
										final Bundle dataBundle = (Bundle) msg.obj;
										final int count = dataBundle
												.getInt("value");
										CoronaRuntimeTask task = new CoronaRuntimeTask() {
											@Override
											public void executeUsing(
													CoronaRuntime runtime) {
												LuaState luaState = runtime
														.getLuaState();
												try {
													// The key is REFNIL until a listener has been
													// registered.
													if (CoronaLua.REFNIL != notificationCallBackKey) {
														// Builds an event table with name "helpshift", phase
														// "notification" and the count, e.g. a count of 3
														// gives {name="helpshift", phase="notification",
														// count=3}; each setField(-2) stores the just-pushed
														// value into the table below it.
														CoronaLua
																.newEvent(
																		luaState,
																		"helpshift");

														luaState.pushString("notification");
														luaState.setField(-2,
																"phase");

														luaState.pushInteger(count);
														luaState.setField(-2,
																"count");

														CoronaLua
																.dispatchEvent(
																		luaState,
																		notificationCallBackKey,
																		0);
													}
												} catch (Exception ex) {
													ex.printStackTrace();
												}
											}

										};

										// CoronaRuntimeTaskDispatcher is used
										// so
										// the task is run on the Corona thread
										taskDispatcher.send(task);

									}
								};
								// Failure messages are ignored, so the Lua listener is simply not
								// called when the count request fails.
								Handler failureHandler = new Handler() {
									@Override
									public void handleMessage(Message msg) {

									}
								};

								Helpshift.getNotificationCount(successHandler,
										failureHandler);

							}
						}
					});

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return 0;
	}
	
	/**
	 * Holds the registry reference to the latest count listener; stays REFNIL until the first
	 * getNotificationCount call.
	 */
	private int notificationCallBackKey = CoronaLua.REFNIL;

	

	/**
	 * Replaces the value under key in place with true only for the exact string "YES". Any other
	 * present value becomes false, e.g. "yes" or a Lua boolean true (toString "true") both give
	 * false. Absent keys are left untouched, and the same map is returned.
	 */
	private HashMap convertKey(String key, HashMap config) {
		Object val = config.get(key);
		if (null != val) {

			if (val.toString().equals("YES"))
				config.put(key, true);
			else
				config.put(key, false);
		}
		return config;
	}

	/**
	 * Rewrites a Lua option table into the forms Helpshift reads: the contact-us string becomes an
	 * enum, custom metadata is copied under "hs-custom-metadata" with tags as a String array, and
	 * six YES/NO flags become booleans.
	 */
	private HashMap convertHashmap(HashMap config) {

		
		// convert enableContactUs 
		Object val = config.get("enableContactUs");
		if (null != val) {
			// stringToEnum returns null for an unrecognised string, so an unknown value is stored
			// as null rather than left as text.
			config.put("enableContactUs", stringToEnum(val.toString()));
		}

		if ((config.get("HSCUSTOMMETADATAKEY"))!=null)
		{
		// The custom metadata must be a Lua table. A "private_data" value is copied to the key
		// "private-data" on the original table before the copy below is made, so the copy also
		// carries it; metadata without one is passed on as it is.
		Hashtable cmetadata =(Hashtable)config.get("HSCUSTOMMETADATAKEY");
		if (cmetadata.get("private_data") != null) {
			cmetadata.put("private-data", cmetadata.get("private_data").toString());
		}
		// converting tags data to a string array
		if(cmetadata!= null)
		{
		// The metadata is copied into a HashMap, and the copy, not the Lua-derived Hashtable, is
		// what gets stored in config.
		HashMap configmap = new HashMap(cmetadata);
		// The tags value must itself be a Lua table; any other type makes this cast throw.
		Hashtable tagsmetadata =(Hashtable)configmap.get("HSTAGSKEY");
		
		
		if(tagsmetadata!= null)
		{
		// Tags come from the table's values in Hashtable iteration order, which need not match the
		// Lua array order; a non-string tag, such as a number, makes copyOf throw
		// ArrayStoreException.
		Object[] objectArray = tagsmetadata.values().toArray();
		String[] tags = Arrays.copyOf(objectArray, objectArray.length, String[].class);
		
		
		// The copy keeps its original HSTAGSKEY entry as well as the new "hs-tags" array.
		configmap.put("hs-tags", tags);
		
		//Now adding metadata 
		config.put("hs-custom-metadata", configmap);
		
		}
		else
		{
			
			//Now adding metadata 
			config.put("hs-custom-metadata", configmap);
		}
		}}
		
		 config = convertKey("enableInAppNotification", config);
		
		 config =convertKey("enableDialogUIForTablets", config);
		 
		 config =convertKey("requireEmail", config);
		 
		  config =convertKey("hideNameAndEmail", config);
		 
		 config =convertKey("enableFullPrivacy", config);
		 
		 config =convertKey("showSearchOnNewConversation", config);
		
		
				
				
		return config;
	}
	
	
	/**
	 * Matches exactly and case-sensitively; any other text, e.g. "always", returns null.
	 */
	public Helpshift.ENABLE_CONTACT_US stringToEnum(String str) {
		Helpshift.ENABLE_CONTACT_US returnval = null;
		if (str.equals("ALWAYS")) {
			returnval = Helpshift.ENABLE_CONTACT_US.ALWAYS;
		} else if (str.equals("AFTER_VIEWING_FAQS")) {
			returnval = Helpshift.ENABLE_CONTACT_US.AFTER_VIEWING_FAQS;
		} else if (str.equals("NEVER")) {
			returnval = Helpshift.ENABLE_CONTACT_US.NEVER;
		}
		return returnval;
	}

	/**
	 * With a table as argument 1 the options pass through convertHashmap; any other argument, or
	 * none, uses the Helpshift defaults.
	 */
	public int showFAQs(LuaState L) {

		Activity activity = CoronaEnvironment.getCoronaActivity();

		// TableParameters
		if (L.type(1) == LuaType.TABLE) {

			// The Lua table is converted to a Hashtable and then copied into a HashMap, because
			// convertHashmap works on HashMap.
			Hashtable params = CoronaLua.toHashtable(L, 1);

			HashMap config = new HashMap(params);
			
				config = convertHashmap(config);
			Helpshift.showFAQs(activity, config);

		} else {
			Helpshift.showFAQs(activity);
		}

		return 0;
	}
	
	
	/**
	 * Same shape as showFAQs: an option table at argument 1 is converted, otherwise the plain
	 * overload is used.
	 */
	public int showConversation(LuaState L) {

		Activity activity = CoronaEnvironment.getCoronaActivity();

		// TableParameters
		if (L.type(1) == LuaType.TABLE) {

			Hashtable params = CoronaLua.toHashtable(L, 1);

			HashMap config = new HashMap(params);
			
			config = convertHashmap(config);
			
		

			Helpshift.showConversation(activity, config);

		} else {
			Helpshift.showConversation(activity);
		}

		return 0;
	}
	
	
	
	/**
	 * The section id is argument 1 and the optional option table argument 2; when argument 2 is
	 * not a table, the options-free overload is called.
	 */
	public int showFAQSection(LuaState L) {

		Activity activity = CoronaEnvironment.getCoronaActivity();
		String sectionPublishId =L.toString(1);

		// TableParameters
		if (L.type(2) == LuaType.TABLE) {

			Hashtable params = CoronaLua.toHashtable(L, 2);

			HashMap config = new HashMap(params);
			
			config = convertHashmap(config);

			Helpshift.showFAQSection(activity, sectionPublishId, config);

		} else {
			Helpshift.showFAQSection(activity, sectionPublishId);
		}

		return 0;
	}
	
/**
 * Mirrors showFAQSection with a question id in argument 1 and optional options in argument 2.
 */
public int showSingleFAQ(LuaState L) {

		
		Activity activity = CoronaEnvironment.getCoronaActivity();
		String questionPublishId =L.toString(1);

		// TableParameters
		if (L.type(2) == LuaType.TABLE) {

			Hashtable params = CoronaLua.toHashtable(L, 2);

			HashMap config = new HashMap(params);
			
			config = convertHashmap(config);

			Helpshift.showSingleFAQ(activity, questionPublishId, config);

		} else {
			Helpshift.showSingleFAQ(activity, questionPublishId);
		}

		return 0;
	}

public int registerSessionDelegates(LuaState L) {

	// Arguments 1 and 2 are taken as Lua proxies and stored on the shared delegate, replacing
	// nothing else on it.
	delegateObject.setSessionListener(L.getProxy(1),L.getProxy(2));
	// Logs at error level under the tag "HS"; registerConversationDelegates logs the same message.
	Log.e("HS","Session registered");
	return 0;
}


public int registerConversationDelegates(LuaState L) {

	// Four listeners are read from arguments 1 to 4 in order and passed to the delegate
	// positionally, so their order in Lua must match.
	delegateObject.setConversationListener(L.getProxy(1),L.getProxy(2),L.getProxy(3),L.getProxy(4));
	Log.e("HS","Session registered");
	return 0;
}
	

	public int registerDeviceToken(LuaState L) {
		// The token is captured as final for the runnable, and registration happens later on the
		// UI thread, after this Lua call has already returned.
		final String regid = L.toString(1);

		CoronaEnvironment.getCoronaActivity().runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						CoronaActivity activity = CoronaEnvironment
								.getCoronaActivity();
						// If the activity is gone by the time the runnable runs, the token is
						// silently not registered.
						if (activity != null) {

							Helpshift.registerDeviceToken(activity, regid);

						}
					}
				});

		return 0;
	}
	
	
	/**
	 * This is used to handle push message clicks
	 */

	public int handlePush(LuaState L) {
		String issueId = L.toString(1);
		Activity activity = CoronaEnvironment.getCoronaActivity();

		// The intent carries only the "issue_id" extra taken from argument 1.
		Intent intent = new Intent();
		intent.putExtra("issue_id", issueId);

		Helpshift.handlePush(activity, intent);
		return 0;
	}
	/**
	 * Package-private, assigned in onLoaded and read by the notification-count task.
	 */
	CoronaRuntimeTaskDispatcher taskDispatcher;
	public int install(LuaState L) {
		 // API key, domain and app id are arguments 1 to 3.
		 final String apikey = L.toString(1);
		 final String domain = L.toString(2);
		 final String appid = L.toString(3);
		// Config is always null, so install never passes options to Helpshift.
		final  HashMap config = null;

		CoronaEnvironment.getCoronaActivity().runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						CoronaActivity activity = CoronaEnvironment
								.getCoronaActivity();

						if (activity != null) {

							// Installs with the activity's Application, looked up on the UI thread
							// when the runnable runs rather than at call time.
							Helpshift.install(activity.getApplication(),
									apikey, domain, appid, config);

						}

					}
				});

		return 0;
	}

}
