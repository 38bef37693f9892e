package com.LansaLix.core.luajava;

import com.LansaLix.utils.MLLog;

import java.util.ArrayList;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LoadState;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.Bit32Lib;
import org.luaj.vm2.lib.CoroutineLib;
import org.luaj.vm2.lib.PackageLib;
import org.luaj.vm2.lib.StringLib;
import org.luaj.vm2.lib.TableLib;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.JseBaseLib;
import org.luaj.vm2.lib.jse.JseIoLib;
import org.luaj.vm2.lib.jse.JseMathLib;
import org.luaj.vm2.lib.jse.JseOsLib;
import org.luaj.vm2.lib.jse.LuajavaLib;

/**
 * The luajava state over LuaJ: the globals, and a value stack for the JavaFunctions that Lua
 * calls. Positive indices count from the bottom of the running function's frame, negative ones
 * from the top.
 */
public class LuaState {
	private final Globals globals = new Globals();
	private final ArrayList<LuaValue> stack = new ArrayList<LuaValue>();
	private int base = 0;

	LuaState() {
		LoadState.install(globals);
		LuaC.install(globals);
	}

	public void openLibs() {
		openBase();
		globals.load(new PackageLib());
		globals.load(new Bit32Lib());
		globals.load(new TableLib());
		globals.load(new StringLib());
		globals.load(new CoroutineLib());
		openMath();
		globals.load(new JseIoLib());
		openOs();
		globals.load(new AppLuajavaLib());
	}

	/**
	 * luajava, binding classes by name from the app's class loader. LuaJ instantiates it once a
	 * function, so it is public with a public constructor.
	 */
	public static class AppLuajavaLib extends LuajavaLib {
		public AppLuajavaLib() {
		}

		@Override
		protected Class classForName(String name) throws ClassNotFoundException {
			return Class.forName(name, true, LuaState.class.getClassLoader());
		}
	}

	public void openBase() {
		globals.load(new JseBaseLib());
	}

	public void openOs() {
		globals.load(new JseOsLib());
	}

	public void openMath() {
		globals.load(new JseMathLib());
	}

	int enter(LuaValue function, Varargs args) {
		int old = base;
		base = stack.size();
		stack.add(function);
		for (int i = 1; i <= args.narg(); i++) {
			stack.add(args.arg(i));
		}
		return old;
	}

	void leave(int oldBase) {
		while (stack.size() > base) {
			stack.remove(stack.size() - 1);
		}
		base = oldBase;
	}

	private int absIndex(int idx) {
		return idx > 0 ? base + idx - 1 : stack.size() + idx;
	}

	LuaValue get(int idx) {
		return stack.get(absIndex(idx));
	}

	void setGlobal(String name, LuaValue value) {
		globals.set(name, value);
	}

	public int getTop() {
		return stack.size() - base;
	}

	public void getGlobal(String name) {
		stack.add(globals.get(name));
	}

	public void pushValue(int idx) {
		stack.add(get(idx));
	}

	public void pop(int n) {
		for (int i = 0; i < n; i++) {
			stack.remove(stack.size() - 1);
		}
	}

	/**
	 * Calls the function below the nargs arguments on top of the stack, replacing them with
	 * nresults results.
	 */
	public void call(int nargs, int nresults) {
		int f = stack.size() - nargs - 1;
		LuaValue[] args = new LuaValue[nargs];
		for (int i = 0; i < nargs; i++) {
			args[i] = stack.get(f + 1 + i);
		}
		LuaValue fn = stack.get(f);
		while (stack.size() > f) {
			stack.remove(stack.size() - 1);
		}
		Varargs r = fn.invoke(LuaValue.varargsOf(args));
		for (int i = 1; i <= nresults; i++) {
			stack.add(r.arg(i));
		}
	}

	public String toString(int idx) {
		LuaValue v = get(idx);
		return v.isstring() ? v.tojstring() : null;
	}

	/**
	 * Calls the global function name with the Java values args and returns its first result as
	 * Java: numbers as Double, nil as null. A Lua error is logged and gives null.
	 */
	public synchronized Object callLuaFunction(String name, Object[] args) {
		LuaValue[] values = new LuaValue[args == null ? 0 : args.length];
		for (int i = 0; i < values.length; i++) {
			values[i] = args[i] == null ? LuaValue.NIL : CoerceJavaToLua.coerce(args[i]);
		}
		try {
			return toJava(globals.get(name).invoke(LuaValue.varargsOf(values)).arg1());
		} catch (LuaError e) {
			MLLog.e("PrintLua", name + ": " + e.getMessage());
			return null;
		}
	}

	public synchronized void doLuaString(String source) {
		try {
			globals.load(source).call();
		} catch (LuaError e) {
			MLLog.e("PrintLua", e.getMessage());
		}
	}

	private static Object toJava(LuaValue v) {
		switch (v.type()) {
		case LuaValue.TNIL:
			return null;
		case LuaValue.TNUMBER:
			return Double.valueOf(v.todouble());
		case LuaValue.TBOOLEAN:
			return Boolean.valueOf(v.toboolean());
		case LuaValue.TSTRING:
			return v.tojstring();
		case LuaValue.TUSERDATA:
			return v.touserdata();
		default:
			return v;
		}
	}
}
