// Stand-in for JNLua's LuaValueProxy: a Lua value held from Java, pushed back onto its state's stack.
package com.naef.jnlua;

public interface LuaValueProxy {
	void pushValue();
}
