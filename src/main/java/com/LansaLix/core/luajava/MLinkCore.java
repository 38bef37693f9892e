/*
 * Owns the LuaState and routes Java calls into Lua. startMLink must run first: it creates the
 * state, opens the standard libraries and replaces Lua's print with a Java function that passes
 * the text to the listener. Until then each call method only logs a message, and the callbacks
 * return null. callback and callbackStatic put an identifier and a result code in front of the
 * arguments, then call a fixed global Lua function.
 */
package com.LansaLix.core.luajava;

import com.LansaLix.utils.MLLog;

public class MLinkCore {
	private LuaState luaState = null;
	private MLinkCoreListener mMLinkCoreListener;

	public MLinkCore(MLinkCoreListener mMLinkCoreListener) {
		this.mMLinkCoreListener = mMLinkCoreListener;
	}

	public LuaState getLuaState() {
		return luaState;
	}

	public void startMLink() {
		luaState = LuaStateFactory.newLuaState();
		luaState.openLibs();
		luaState.openBase();
		luaState.openOs();
		luaState.openMath();

		try {
			JavaFunction print = new JavaFunction(luaState) {
				@Override
				public int execute() throws LuaException {
					// Stack index 1 is not printed; the values to print sit at indexes 2 to n.
					int n = luaState.getTop();
					// print each argument
					// output is passed to the listener
					StringBuffer sb = new StringBuffer();

					luaState.getGlobal("tostring");
					for (int i = 2; i <= n; i++) {
						// tostring stays at the top of the stack and is copied for each value,
						// because call removes the function it runs.
						luaState.pushValue(-1); // function to be called
						luaState.pushValue(i); // value to print
						luaState.call(1, 1);
						String s = luaState.toString(-1);

						// Values are joined by two spaces and end with a newline; for example,
						// print(1, "a") gives "1  a\n".
						if (i > 2)
							sb.append("  ");
						sb.append(s);

						// Popping the string puts tostring back at -1 for the next value.
						luaState.pop(1); // pop result
					}
					sb.append('\n');
					if (mMLinkCoreListener != null)
						mMLinkCoreListener.onPrint(sb.toString());
					return 0;
				}
			};
			print.register("print");
		} catch (LuaException e1) {
			e1.printStackTrace();
		}
	}

	/*
	 * 调用lua全局方法
	 * 
	 * functionName:lua全局方法名 args:以Integer,long,double,boolean,
	 * String,Object
	 */
	public void callLuaFunction(String functionName, Object args[]) {

		if (luaState != null) {
			luaState.callLuaFunction(functionName, args);
		} else {
			MLLog.i("luaState class is not init.");
		}

	}
	/*
	 * 回调 android_enevt_callBack
	 * 
	 * Clazz:以hashCode标识 resultCode:回调类型 args:以Integer,long,double,boolean,
	 * String,Object
	 */

	public Object callback(Object Clazz, int resultCode, Object args[]) {
		Object result = null;
		Object ob[];
		// With null args Lua still gets two values, the identifier and the result code.
		if (args == null) {
			ob = new Object[2];
		} else {
			ob = new Object[args.length + 2];
			for (int i = 0; i < args.length; i++) {
				ob[i + 2] = args[i];
			}
		}
		// The object is identified by its hashCode; for example, args {7} becomes {hash,
		// resultCode, 7}.
		ob[0] = Clazz.hashCode();
		ob[1] = resultCode;
		if (luaState != null) {
			// The result is whatever the Lua function returns, or null when startMLink has not
			// been called.
			result = luaState.callLuaFunction("android_enevt_callBack", ob);
		} else {
			MLLog.i("luaState class is not init.");
		}

		return result;

	}

	/*
	 * 静态回调 android_enevt_callBackStatic
	 * 
	 * ClassName:类名 resultCode:回调类型 args:以Integer,long,double,boolean,
	 * String,Object
	 */

	public Object callbackStatic(String ClassName, int resultCode, Object args[]) {
		Object result = null;
		// Unlike callback, args must not be null here, because args.length is read to size the
		// array; the class name takes the first slot.
		Object ob[] = new Object[args.length + 2];
		ob[0] = ClassName;
		ob[1] = resultCode;
		for (int i = 0; i < args.length; i++) {
			ob[i + 2] = args[i];
		}
		if (luaState != null){
			result = luaState.callLuaFunction("android_enevt_callBackStatic", ob);
		} else {
			MLLog.i("luaState class is not init.");
		}

		return result;

	}

	public void doLuaString(String str) {
		if (luaState != null) {
			luaState.doLuaString(str);
		} else {
			MLLog.i("luaState class is not init.");
		}

	}

}
