/*
 * Forwards Helpshift SDK callbacks to Lua listeners held as proxies, one per callback kind.
 * Lua-side setup fills the proxies through setSessionListener and setConversationListener; each
 * handler whose proxy is non-null installs it as EventHelper's shared listener and then
 * dispatches, so setListener must come before dispatchEvent in every handler.
 */
package plugin.helpshift;

import com.helpshift.Helpshift;
import com.naef.jnlua.LuaValueProxy;

import java.io.File;

class HelpshiftSessionDelegate implements Helpshift.HelpshiftDelegate	{
	/**
	 * Any proxy left null makes its callback a no-op; passing null to a setter turns that event
	 * off.
	 */
	private LuaValueProxy HSsessionBegan;
	private LuaValueProxy HSsessionEnd;
	private LuaValueProxy HSconversationStarted;
	private LuaValueProxy HSrepliedToConversation;
	private LuaValueProxy HScompletedCustomerSurvey;
	private LuaValueProxy HSreceiveNotification;

	@Override
	public void helpshiftSessionBegan() {
		if(HSsessionBegan != null){
			// Setting the listener right before dispatching matters because EventHelper holds one
			// static listener, overwritten by whichever callback ran last.
			EventHelper.setListener(HSsessionBegan);
			EventHelper.dispatchEvent("HSSessionBegan", "Helpshift Session Began");
		}
	}

	@Override
	public void helpshiftSessionEnded() {
		if(HSsessionEnd != null){
			EventHelper.setListener(HSsessionEnd);
			EventHelper.dispatchEvent("HSSessionend", "Helpshift Session Ended");
		}
	}

	@Override
	public void newConversationStarted(String newConversationMessage) {
		if(HSconversationStarted != null){
			EventHelper.setListener(HSconversationStarted);
			EventHelper.dispatchEvent("newConversationStarted", newConversationMessage);
		}
	}

	@Override
	public void userRepliedToConversation(String newMessage) {
		if(HSrepliedToConversation != null){
			EventHelper.setListener(HSrepliedToConversation);
			EventHelper.dispatchEvent("userRepliedToConversation", newMessage);
		}
	}

	@Override
	public void userCompletedCustomerSatisfactionSurvey(int rating, String feedback) {
		if(HScompletedCustomerSurvey != null){
			EventHelper.setListener(HScompletedCustomerSurvey);
			// Routes to the int-and-String overload, so the table carries rating and feedback
			// fields rather than message.
			EventHelper.dispatchEvent("userCompletedCustomerSatisfactionSurvey", rating, feedback);
		}
	}

	//TODO: For interaction with issue attachment we need to implement this method
	@Override
	public void displayAttachmentFile(File attachmentFile) {
	}

	@Override
	public void didReceiveNotification(int newMessagesCount) {
		if(HSreceiveNotification != null){
			EventHelper.setListener(HSreceiveNotification);
			// Uses the int-only overload, so the table carries newMessagesCount instead of a
			// message.
			EventHelper.dispatchEvent("didReceiveNotification", newMessagesCount);
		}
	}

	public void setSessionListener(LuaValueProxy began, LuaValueProxy end) {
		HSsessionBegan = began;
		HSsessionEnd = end;
	}

	
	public void setConversationListener(
			LuaValueProxy conversationStarted,
			LuaValueProxy repliedToConversation,
			LuaValueProxy completedCustomerSurvey, 
			LuaValueProxy receiveNotification) {
		HSconversationStarted = conversationStarted;
		HSrepliedToConversation = repliedToConversation;
		HScompletedCustomerSurvey = completedCustomerSurvey;
		HSreceiveNotification = receiveNotification;
	}
}
