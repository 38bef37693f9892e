package com.LansaLix.core.luajava;

/**
 * Receives what Lua prints through the engine's print function.
 */
public interface MLinkCoreListener {
	void onPrint(String msg);
}
