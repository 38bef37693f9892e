package com.LansaLix.core.luajava;

public class LuaStateFactory {

	/**
	 * A new state with the Android interface list of LuaJavaAPI bound as globals.
	 */
	public static LuaState newLuaState() {
		LuaState L = new LuaState();
		LuaJavaAPI.bind(L);
		return L;
	}
}
