package com.LansaLix.core.luajava;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;

/**
 * A Java function that Lua calls. While execute runs, slot 1 of L's stack holds the function and
 * the arguments follow; execute returns how many values on top of the stack go back to Lua.
 */
public abstract class JavaFunction {
	protected LuaState L;

	public JavaFunction(LuaState L) {
		this.L = L;
	}

	public abstract int execute() throws LuaException;

	public void register(String name) throws LuaException {
		final VarArgFunction f = new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				int base = L.enter(this, args);
				try {
					int n = execute();
					int top = L.getTop();
					LuaValue[] out = new LuaValue[n];
					for (int i = 0; i < n; i++) {
						out[i] = L.get(top - n + 1 + i);
					}
					return LuaValue.varargsOf(out);
				} catch (LuaException e) {
					throw new org.luaj.vm2.LuaError(e.getMessage());
				} finally {
					L.leave(base);
				}
			}
		};
		L.setGlobal(name, f);
	}
}
