package com.LansaLix.core.luajava;

/**
 * Thrown by the Lua binding when a Lua call fails.
 */
public class LuaException extends Exception {
	public LuaException(String msg) {
		super(msg);
	}
}
