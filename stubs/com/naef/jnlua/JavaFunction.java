// Stand-in for JNLua's JavaFunction (the engine's Lua binding is not served): a Java function
// that Lua calls; it reads its arguments from the LuaState and returns how many results it pushed.
package com.naef.jnlua;

public interface JavaFunction {
	int invoke(LuaState L);
}
