// Stand-in for the game engine's CoronaLua helpers: events, listener references and table
// conversion on a LuaState.
package com.ansca.corona;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;

import java.util.Hashtable;

public class CoronaLua {
	public static final int REFNIL = -1;

	/** Pushes a new event table with the given name. */
	public static void newEvent(LuaState L, String eventName) {
		L.newTable();
		L.pushString(eventName);
		L.setField(-2, "name");
	}

	/** Calls the referenced listener (a function, or a table's method named as the event) with the event on top, and pops the event. */
	public static void dispatchEvent(LuaState L, int listenerRef, int nresults) {
		L.rawGet(LuaState.REGISTRYINDEX, listenerRef);
		if (L.isTable(-1)) {
			L.getField(-2, "name");
			String eventName = L.toString(-1);
			L.pop(1);
			L.getField(-1, eventName);
			L.insert(-2);
			L.pushValue(-3);
			L.call(2, nresults);
		} else {
			L.pushValue(-2);
			L.call(1, nresults);
		}
		L.remove(-1 - nresults);
	}

	public static boolean isListener(LuaState L, int index, String eventName) {
		if (L.type(index) == LuaType.FUNCTION) {
			return true;
		}
		if (!L.isTable(index)) {
			return false;
		}
		L.getField(index, eventName);
		boolean isMethod = L.type(-1) == LuaType.FUNCTION;
		L.pop(1);
		return isMethod;
	}

	public static int newRef(LuaState L, int index) {
		L.pushValue(index);
		return L.ref(LuaState.REGISTRYINDEX);
	}

	public static void deleteRef(LuaState L, int ref) {
		L.unref(LuaState.REGISTRYINDEX, ref);
	}

	/** Converts the table at the index: strings, numbers (Double), booleans and nested tables (Hashtable). */
	public static Hashtable<Object, Object> toHashtable(LuaState L, int index) {
		if (index < 0) {
			index = L.getTop() + index + 1;
		}
		Hashtable<Object, Object> table = new Hashtable<>();
		L.pushNil();
		while (L.next(index)) {
			Object value = toJava(L, -1);
			Object key = toJava(L, -2);
			if (key != null && value != null) {
				table.put(key, value);
			}
			L.pop(1);
		}
		return table;
	}

	private static Object toJava(LuaState L, int index) {
		switch (L.type(index)) {
			case STRING: return L.toString(index);
			case NUMBER: return L.toNumber(index);
			case BOOLEAN: return L.toBoolean(index);
			case TABLE: return toHashtable(L, index);
			default: return null;
		}
	}
}
