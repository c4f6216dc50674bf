/*
 * Robolectric tests run Lua scripts against plugin.helpshift inside a CoronaActivity and check two
 * sides. They check the arguments that reached the Helpshift class, read back per method name with
 * Helpshift.received, and the Lua globals that the plugin's callbacks set, read with
 * LuaScript.get. Each test keeps its controller so tearDown destroys the last activity; a test
 * that runs two scripts destroys the first itself.
 */
package plugin.helpshift;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.LuaScript;
import com.helpshift.Helpshift;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest {
	private ActivityController<CoronaActivity> controller;

	@After
	public void tearDown() {
		controller.destroy();
	}

	@Test
	public void supportCallsAndEventsFromLua() throws IOException {
		// One script makes each bridge call in turn; record turns every delegate event into
		// "event:message", using newMessagesCount when there is no message.
		controller = LuaScript.run(CoronaActivity.class, "local hs = require 'plugin.helpshift'\n"
				+ "events = {}\n"
				+ "local function record(e) events[#events + 1] = e.event .. ':' .. tostring(e.message or e.newMessagesCount) end\n"
				+ "hs.install('key', 'demo.example.com', 'app_1')\n"
				+ "hs.login('u1', 'Ann', 'ann@example.com')\n"
				+ "hs.setNameAndEmail('Ann', 'ann@example.com')\n"
				+ "hs.setSDKLanguage('fr')\n"
				+ "hs.setUserIdentifier('u1')\n"
				+ "hs.clearBreadCrumbs()\n"
				+ "hs.leaveBreadCrumb('level 3')\n"
				+ "hs.registerDeviceToken('token')\n"
				+ "hs.handlePush('42')\n"
				+ "hs.registerSessionDelegates(record, record)\n"
				+ "hs.registerConversationDelegates(record, record, record, record)\n"
				+ "hs.showConversation({conversationPrefillText = 'Help!'})\n"
				+ "hs.getNotificationCount(function(e) count = e.name .. ':' .. e.phase .. ':' .. e.count end)\n");

		// install receives a fourth argument that the script never gave, expected as null.
		assertArrayEquals(new Object[] {"key", "demo.example.com", "app_1", null}, Helpshift.received("install"));
		assertArrayEquals(new Object[] {"u1", "Ann", "ann@example.com"}, Helpshift.received("login"));
		assertArrayEquals(new Object[] {"fr"}, Helpshift.received("setSDKLanguage"));
		// Only the crumb left after clearBreadCrumbs is recorded.
		assertArrayEquals(new Object[] {"level 3"}, Helpshift.received("breadCrumbs"));
		assertArrayEquals(new Object[] {"token"}, Helpshift.received("registerDeviceToken"));
		assertArrayEquals(new Object[] {"42"}, Helpshift.received("handlePush"));
		// Delegate events must come in this order: session start, the prefilled conversation, a
		// notification, then session end.
		assertEquals("HSSessionBegan:Helpshift Session Began", LuaScript.get("events.1"));
		assertEquals("newConversationStarted:Help!", LuaScript.get("events.2"));
		assertEquals("didReceiveNotification:1", LuaScript.get("events.3"));
		assertEquals("HSSessionend:Helpshift Session Ended", LuaScript.get("events.4"));
		// The notification count callback gets a table with name, phase and count.
		assertEquals("helpshift:notification:1", LuaScript.get("count"));
	}

	@Test
	public void rateAppAlertReportsTheAction() throws IOException {
		controller = LuaScript.run(CoronaActivity.class, "local hs = require 'plugin.helpshift'\n"
				+ "hs.showAlertToRateApp('market://details?id=com.evsafen.videogames', function(e) rated = e.name .. ':' .. e.event .. ':' .. e.message end)\n");
		// A non-empty URL gives SUCCESS, with RateApp as the event and the plugin's event name.
		assertEquals("plugin.helpshift.event:RateApp:SUCCESS", LuaScript.get("rated"));
		// Destroyed here because the next run replaces controller and tearDown destroys only the
		// last one.
		controller.destroy();

		controller = LuaScript.run(CoronaActivity.class, "local hs = require 'plugin.helpshift'\n"
				+ "hs.showAlertToRateApp('', function(e) rated = e.message end)\n");
		// An empty URL reports FAIL.
		assertEquals("FAIL", LuaScript.get("rated"));
	}

	@Test
	public void optionTablesAreConverted() throws IOException {
		// Options are written as Lua strings, booleans and nested tables, and the checks below pin
		// how each one is converted.
		controller = LuaScript.run(CoronaActivity.class, "local hs = require 'plugin.helpshift'\n"
				+ "hs.showFAQs({enableContactUs = 'AFTER_VIEWING_FAQS', requireEmail = 'YES', hideNameAndEmail = 'yes',\n"
				+ "  enableFullPrivacy = true, HSCUSTOMMETADATAKEY = {private_data = 'p', level = '3', HSTAGSKEY = {'vip'}}})\n"
				+ "hs.showSingleFAQ('q1', {enableContactUs = 'SOMETIMES'})\n"
				+ "hs.showFAQSection('s1')\n"
				+ "hs.showConversation({HSCUSTOMMETADATAKEY = {level = '4'}})\n");

		HashMap config = (HashMap) Helpshift.received("showFAQs")[0];
		// The enableContactUs string maps to the enum constant of the same name.
		assertEquals(Helpshift.ENABLE_CONTACT_US.AFTER_VIEWING_FAQS, config.get("enableContactUs"));
		// Only the exact string YES gives true: lowercase yes and a Lua boolean true both come out
		// as false.
		assertEquals(true, config.get("requireEmail"));
		assertEquals(false, config.get("hideNameAndEmail"));
		assertEquals(false, config.get("enableFullPrivacy"));
		// The metadata key becomes hs-custom-metadata, private_data becomes private-data, and
		// HSTAGSKEY becomes hs-tags holding a String array.
		HashMap metadata = (HashMap) config.get("hs-custom-metadata");
		assertEquals("p", metadata.get("private-data"));
		assertEquals("3", metadata.get("level"));
		assertArrayEquals(new String[] {"vip"}, (String[]) metadata.get("hs-tags"));

		Object[] singleFaq = Helpshift.received("showSingleFAQ");
		assertEquals("q1", singleFaq[0]);
		// An unrecognised enableContactUs value such as SOMETIMES gives no value in the map.
		assertNull(((HashMap) singleFaq[1]).get("enableContactUs"));
		// showFAQSection without options passes null as its second argument.
		assertArrayEquals(new Object[] {"s1", null}, Helpshift.received("showFAQSection"));
		// Each call builds its own metadata, so private-data from the earlier showFAQs is absent
		// here.
		metadata = (HashMap) ((HashMap) Helpshift.received("showConversation")[0]).get("hs-custom-metadata");
		assertEquals("4", metadata.get("level"));
		assertNull(metadata.get("private-data"));
	}
}
