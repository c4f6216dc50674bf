/*
 * Delivers native callback data to a Lua listener function as an event table. Callers first store
 * the runtime with setRuntime and a listener with setListener; both live in static fields shared
 * by all callers, so each dispatchEvent overload uses whichever listener was set last before it
 * was called. Each overload returns early unless the listener and runtime exist and the Lua state
 * is open, then posts a Runnable to the activity's UI thread that queues a CoronaRuntimeTask
 * through a dispatcher bound to that Lua state. The task checks the listener is a function and
 * calls it with a table holding a fixed name plus overload-specific fields.
 */
package plugin.helpshift;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.LuaValueProxy;

public class EventHelper {

	/**
	 * Replaced by every setListener call, so a dispatch always targets the most recently installed
	 * proxy.
	 */
	private static LuaValueProxy HSluaListener = null;
	
	/**
	 * Null until setRuntime is called; every dispatchEvent returns without effect while it is null
	 * or disposed.
	 */
	private static CoronaRuntime runtime = null;
	
	public static void setRuntime(CoronaRuntime rtime){
		runtime = rtime;
	}
	
	public static void setListener(LuaValueProxy hsl) {
		HSluaListener = hsl;
	}

	public static void dispatchEvent(final String event, final String message) {
		// Copying the static field into a final local pins this event to the current listener, so
		// a later setListener call cannot redirect a task already queued.
		final LuaValueProxy listener = HSluaListener;
		
		if(listener == null || runtime == null || runtime.wasDisposed())
			return; 

		final LuaState L = runtime.getLuaState();

		if(!L.isOpen())
			return;
		
		// Dispatch the event to Lua's event listener.
		CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(L);
		// The dispatcher is created on the calling thread, but the task is only built and sent
		// later from inside this UI-thread Runnable.
		CoronaEnvironment.getCoronaActivity().runOnUiThread( 
		new Runnable() {
			@Override
			public void run() 
			{	
				CoronaRuntimeTask task = new CoronaRuntimeTask() 
				{
					@Override
					public void executeUsing(CoronaRuntime runtime) 
					{
						try
						{
							LuaState L = runtime.getLuaState();
							// Checked again because the state may have closed between queueing and
							// execution.
							if (!L.isOpen() || listener == null)							
								return;
							
							listener.pushValue();
							
							try
							{
								// A non-function listener is logged, popped and skipped.
								L.checkType(-1, LuaType.FUNCTION);								
							}
							catch (Exception ex) {
								ex.printStackTrace();
								L.pop(1);
								return;
							}
								
							// ref pops the function into the registry and rawGet pushes it back,
							// so the stack again holds just the function; unref then frees the
							// registry slot.
							int ref = L.ref(LuaState.REGISTRYINDEX);
							L.rawGet(LuaState.REGISTRYINDEX, ref);
							L.unref(LuaState.REGISTRYINDEX, ref);

							// The table sits above the function; each setField at -2 pops the
							// pushed value into the table, leaving function then table for call(1,
							// 0), which passes one argument and discards any results.
							L.newTable();

							L.pushString("plugin.helpshift.event");
							L.setField(-2, "name");

							L.pushString(event);
							L.setField(-2, "event");

							L.pushString(message);
							L.setField(-2, "message");

							// Call the Lua listener.
							L.call(1, 0);
						}
						catch (Exception ex) {
							//TODO:: send proper error
							ex.printStackTrace();
						}
					}
				};
				dispatcher.send(task);
			}			 
		});						
	}
	
	/**
	 * Same flow as the message overload; only the table fields differ, carrying rating and
	 * feedback instead of message.
	 */
	public static void dispatchEvent(final String event, final int rating, final String feedback){
		final LuaValueProxy listener = HSluaListener;
		
		if(listener == null || runtime == null || runtime.wasDisposed())
			return; 

		final LuaState L = runtime.getLuaState();

		if(!L.isOpen())
			return;
		
		// Dispatch the event to Lua's event listener.
		CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(L);
		CoronaEnvironment.getCoronaActivity().runOnUiThread( 
		new Runnable() {
			@Override
			public void run() 
			{	
				CoronaRuntimeTask task = new CoronaRuntimeTask() 
				{
					@Override
					public void executeUsing(CoronaRuntime runtime) 
					{
						try
						{
							LuaState L = runtime.getLuaState();
							if (!L.isOpen() || listener == null)							
								return;
							
							listener.pushValue();
							
							try
							{
								L.checkType(-1, LuaType.FUNCTION);								
							}
							catch (Exception ex) {
								ex.printStackTrace();
								L.pop(1);
								return;
							}
								
							int ref = L.ref(LuaState.REGISTRYINDEX);
							L.rawGet(LuaState.REGISTRYINDEX, ref);
							L.unref(LuaState.REGISTRYINDEX, ref);

							L.newTable();

							L.pushString("plugin.helpshift.event");
							L.setField(-2, "name");

							L.pushString(event);
							L.setField(-2, "event");

							L.pushInteger(rating);
							L.setField(-2, "rating");

							L.pushString(feedback);
							L.setField(-2, "feedback");
								
							// Call the Lua listener.
							L.call(1, 0);
						}
						catch (Exception ex) {
							//TODO:: send proper error
							ex.printStackTrace();
						}
					}
				};
				dispatcher.send(task);
			}			 
		});						
	}
	
	/**
	 * Same flow again, with a single integer newMessagesCount field instead of a message.
	 */
	public static void dispatchEvent(final String event,final int newMessagesCount){
		final LuaValueProxy listener = HSluaListener;
		
		
		if(listener == null || runtime == null || runtime.wasDisposed())
			return; 

		final LuaState L = runtime.getLuaState();

		if(!L.isOpen())
			return;
		
		// Dispatch the event to Lua's event listener.
		CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(L);
		CoronaEnvironment.getCoronaActivity().runOnUiThread( 
		new Runnable() {
			@Override
			public void run() 
			{	
				CoronaRuntimeTask task = new CoronaRuntimeTask() 
				{
					@Override
					public void executeUsing(CoronaRuntime runtime) 
					{
						try
						{
							LuaState L = runtime.getLuaState();
							if (!L.isOpen() || listener == null)							
								return;
							
							listener.pushValue();
							
							try
							{
								L.checkType(-1, LuaType.FUNCTION);								
							}
							catch (Exception ex) {
								ex.printStackTrace();
								L.pop(1);
								return;
							}
								
							int ref = L.ref(LuaState.REGISTRYINDEX);
							L.rawGet(LuaState.REGISTRYINDEX, ref);
							L.unref(LuaState.REGISTRYINDEX, ref);

							L.newTable();

							L.pushString("plugin.helpshift.event");
							L.setField(-2, "name");

							L.pushString(event);
							L.setField(-2, "event");

							L.pushInteger(newMessagesCount);
							L.setField(-2, "newMessagesCount");
								
							// Call the Lua listener.
							L.call(1, 0);
						}
						catch (Exception ex) {
							//TODO:: send proper error
							ex.printStackTrace();
						}
					}
				};
				dispatcher.send(task);
			}			 
		});						
	}
	
}
