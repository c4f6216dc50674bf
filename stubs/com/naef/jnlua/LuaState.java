// Stand-in for JNLua's LuaState (the engine's native Lua binding is not served). It keeps the
// JNLua stack API that the project calls and hands the Lua work on to luaj: scripts run on a luaj
// Globals, and each Java function called from Lua sees its arguments as stack indices 1..n.
package com.naef.jnlua;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LuaState {
	public static final int REGISTRYINDEX = -1001000;

	private final Globals globals = JsePlatform.standardGlobals();
	private final List<LuaValue> stack = new ArrayList<>();
	private final Map<Integer, LuaValue> registry = new HashMap<>();
	private int nextRef = 1;
	private int base;
	private boolean open = true;

	public LuaState() {
		// require "plugin.X" creates plugin.X.LuaLoader and calls it with the module name.
		globals.get("package").get("searchers").checktable().insert(2, new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				String name = args.checkjstring(1);
				try {
					JavaFunction loader = (JavaFunction) Class.forName(name + ".LuaLoader").newInstance();
					return toLua(loader);
				} catch (ClassNotFoundException e) {
					return valueOf("\n\tno class '" + name + ".LuaLoader'");
				} catch (ReflectiveOperationException e) {
					throw new LuaError(e);
				}
			}
		});
	}

	/** Runs a Lua file (the engine's main script). */
	public void runFile(String path) {
		globals.loadfile(path).call();
	}

	public boolean isOpen() {
		return open;
	}

	/**
	 * In JNLua, close() frees the Lua state, and later calls on it throw. This stub only clears
	 * the flag that isOpen() reports, so its stack and globals still work after close().
	 */
	public void close() {
		open = false;
	}

	// -- the stack --

	private int absolute(int index) {
		return index > 0 ? base + index - 1 : stack.size() + index;
	}

	private LuaValue get(int index) {
		int i = absolute(index);
		return i >= base && i < stack.size() ? stack.get(i) : LuaValue.NONE;
	}

	private void push(LuaValue value) {
		stack.add(value);
	}

	private LuaValue popValue() {
		return stack.remove(stack.size() - 1);
	}

	public int getTop() {
		return stack.size() - base;
	}

	public void pop(int count) {
		for (int i = 0; i < count; i++) {
			popValue();
		}
	}

	public void pushValue(int index) {
		push(get(index));
	}

	public void insert(int index) {
		stack.add(absolute(index), popValue());
	}

	public void remove(int index) {
		stack.remove(absolute(index));
	}

	public void pushNil() {
		push(LuaValue.NIL);
	}

	public void pushInteger(int value) {
		push(LuaValue.valueOf(value));
	}

	public void pushBoolean(boolean value) {
		push(LuaValue.valueOf(value));
	}

	public void pushString(String value) {
		push(value == null ? LuaValue.NIL : LuaValue.valueOf(value));
	}

	public void newTable() {
		push(new LuaTable());
	}

	// -- tables and globals --

	public void getGlobal(String name) {
		push(globals.get(name));
	}

	public void setGlobal(String name) {
		globals.set(name, popValue());
	}

	public void getField(int index, String key) {
		push(get(index).get(key));
	}

	public void setField(int index, String key) {
		LuaValue table = get(index);
		table.set(key, popValue());
	}

	public void rawGet(int index, int key) {
		push(index == REGISTRYINDEX ? value(registry.get(key)) : get(index).rawget(key));
	}

	/** Pops a key and pushes the table's next key and value; false (nothing pushed) at the end. */
	public boolean next(int index) {
		Varargs entry = get(index).next(popValue());
		if (entry.arg1().isnil()) {
			return false;
		}
		push(entry.arg1());
		push(entry.arg(2));
		return true;
	}

	public int length(int index) {
		return get(index).rawlen();
	}

	/**
	 * In JNLua, ref(index) stores the popped value in the table at index and returns its key. This
	 * stub ignores index and keeps the value in its own map, numbered from 1, so rawGet reads it
	 * back only through REGISTRYINDEX. A nil value still gives -1. unref likewise ignores its
	 * index argument.
	 */
	public int ref(int index) {
		LuaValue value = popValue();
		if (value.isnil()) {
			return -1;
		}
		registry.put(nextRef, value);
		return nextRef++;
	}

	public void unref(int index, int ref) {
		registry.remove(ref);
	}

	/**
	 * Registers the functions as the module's table (package.loaded[name] and the global path
	 * of the dotted name) and leaves the table on the stack.
	 */
	public void register(String moduleName, NamedJavaFunction[] functions) {
		LuaValue loaded = globals.get("package").get("loaded");
		LuaValue module = loaded.get(moduleName);
		if (!module.istable()) {
			module = new LuaTable();
			loaded.set(moduleName, module);
		}
		for (NamedJavaFunction function : functions) {
			module.set(function.getName(), toLua(function));
		}
		String[] parts = moduleName.split("\\.");
		LuaValue parent = globals;
		for (int i = 0; i < parts.length - 1; i++) {
			if (!parent.get(parts[i]).istable()) {
				parent.set(parts[i], new LuaTable());
			}
			parent = parent.get(parts[i]);
		}
		parent.set(parts[parts.length - 1], module);
		push(module);
	}

	public LuaValueProxy getProxy(int index) {
		final LuaValue value = get(index);
		return new LuaValueProxy() {
			@Override
			public void pushValue() {
				push(value);
			}
		};
	}

	// -- calls --

	/** Calls the function below the nargs arguments on the stack and pushes nresults results (-1: all). */
	public void call(int nargs, int nresults) {
		LuaValue[] args = new LuaValue[nargs];
		for (int i = nargs - 1; i >= 0; i--) {
			args[i] = popValue();
		}
		Varargs results = popValue().invoke(LuaValue.varargsOf(args));
		int count = nresults < 0 ? results.narg() : nresults;
		for (int i = 1; i <= count; i++) {
			push(results.arg(i));
		}
	}

	private LuaValue toLua(final JavaFunction function) {
		return new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				int savedBase = base;
				base = stack.size();
				try {
					for (int i = 1; i <= args.narg(); i++) {
						push(args.arg(i));
					}
					int count = function.invoke(LuaState.this);
					LuaValue[] results = new LuaValue[count];
					for (int i = 0; i < count; i++) {
						results[i] = stack.get(stack.size() - count + i);
					}
					return LuaValue.varargsOf(results);
				} catch (LuaError e) {
					throw e;
				} catch (RuntimeException e) {
					throw new LuaError(e);
				} finally {
					while (stack.size() > base) {
						popValue();
					}
					base = savedBase;
				}
			}
		};
	}

	// -- types and checks --

	private static LuaValue value(LuaValue value) {
		return value == null ? LuaValue.NIL : value;
	}

	public LuaType type(int index) {
		int type = get(index).type();
		return type < 0 ? null : LuaType.values()[type];
	}

	public String typeName(int index) {
		return get(index).typename();
	}

	public boolean isTable(int index) {
		return get(index).istable();
	}

	public boolean isString(int index) {
		return get(index).isstring();
	}

	public boolean isBoolean(int index) {
		return get(index).isboolean();
	}

	public boolean isNumber(int index) {
		return get(index).isnumber();
	}

	public String toString(int index) {
		LuaValue value = get(index);
		return value.isstring() ? value.tojstring() : null;
	}

	public double toNumber(int index) {
		return get(index).todouble();
	}

	public boolean toBoolean(int index) {
		return get(index).toboolean();
	}

	public void checkType(int index, LuaType type) {
		if (type(index) != type) {
			throw new LuaError("bad argument #" + index + " (" + type.name().toLowerCase()
					+ " expected, got " + typeName(index) + ")");
		}
	}

	public String checkString(int index) {
		return get(index).checkjstring();
	}

	public String checkString(int index, String defaultValue) {
		return get(index).optjstring(defaultValue);
	}

	public boolean checkBoolean(int index) {
		return get(index).checkboolean();
	}

	public int checkInteger(int index) {
		return get(index).checkint();
	}

	/** Converts the value to the Java type; a Lua table converts to an array of numbers. */
	@SuppressWarnings("unchecked")
	public <T> T checkJavaObject(int index, Class<T> type) {
		LuaValue value = get(index);
		if (type.isArray() && value.istable()) {
			Class<?> component = type.getComponentType();
			int length = value.rawlen();
			Object array = Array.newInstance(component, length);
			for (int i = 0; i < length; i++) {
				double number = value.rawget(i + 1).checkdouble();
				Array.set(array, i, component == long.class ? (Object) (long) number
						: component == int.class ? (Object) (int) number : (Object) number);
			}
			return (T) array;
		}
		return type.cast(value.checkuserdata(type));
	}
}
