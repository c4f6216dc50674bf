// Stand-in for the game engine's CoronaRuntime: one Lua state, disposed when the activity ends.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public class CoronaRuntime {
	private final LuaState luaState;

	CoronaRuntime(LuaState luaState) {
		this.luaState = luaState;
	}

	public LuaState getLuaState() {
		return luaState;
	}

	public boolean wasDisposed() {
		return !luaState.isOpen();
	}
}
