/*
 * Tests MLinkCore on its own, with a listener that collects prints. Before startMLink, every call
 * returns null and only logs under "MLink". After it, print reaches the listener and calls reach
 * global Lua functions: callback passes the object's hashCode, and callbackStatic passes the given
 * name, each ahead of the code and arguments.
 */
package com.LansaLix.core.luajava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.LansaLix.AppHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MLinkCoreTest {
	private final List<String> printed = new ArrayList<String>();
	/**
	 * JUnit builds a new instance per test method, so each test gets a fresh core.
	 */
	private final MLinkCore core = new MLinkCore(new MLinkCoreListener() {
		public void onPrint(String msg) {
			printed.add(msg);
		}
	});

	@Test
	public void callsOnlyLogBeforeTheEngineStarts() {
		core.doLuaString("print('x')");
		core.callLuaFunction("f", new Object[0]);
		assertNull(core.callback(this, 1, null));
		assertNull(core.callbackStatic("NavCtrl", 1, new Object[0]));
		assertEquals(4, ShadowLog.getLogsForTag("MLink").size());
		assertEquals(0, printed.size());
	}

	@Test
	public void printCallsAndCallbacksReachLua() {
		core.startMLink();
		core.doLuaString("print(1, 'a', nil)\n"
				+ "function add(a, b) return a + b end\n"
				+ "function android_enevt_callBack(hash, code, s) return hash .. ' ' .. code .. ' ' .. s end\n"
				+ "function android_enevt_callBackStatic(name, code, n) if n then return name .. code .. n end end\n");
		// print joins its values with two spaces, shows nil as "nil" and ends with a newline.
		assertEquals("1  a  nil\n", printed.get(0));
		// Lua's sum comes back as the Double 5.0.
		assertEquals(5.0, core.getLuaState().callLuaFunction("add", new Object[] {2, 3.0}));
		Object obj = new Object();
		assertEquals(obj.hashCode() + " 7 s", core.callback(obj, 7, new Object[] {"s"}));
		assertEquals("NavCtrl2x", core.callbackStatic("NavCtrl", 2, new Object[] {"x"}));
		// With no argument the Lua function returns nil, which arrives as null.
		assertNull(core.callbackStatic("NavCtrl", 2, new Object[0]));
		core.doLuaString("error('boom')");
		assertNull(core.getLuaState().callLuaFunction("missing", new Object[0]));
		assertEquals(2, ShadowLog.getLogsForTag("PrintLua").size());
	}

	@Test
	public void scriptsDecodeAndEncodeJson() throws Exception {
		AppHost.start("local t = Json.decode('{\"a\":[1,2.5,\"\\\\u4e2d\"],\"b\":true,\"c\":null}')\n"
				+ "print(t.a[1], t.a[2], t.a[3], t.b, t.c)\n"
				+ "print(Json.encode({1, 'x\"y'}), Json.encode({k = false}))\n");
		assertEquals("[1  2.5  中  true  nil\n, [1,\"x\\\"y\"]  {\"k\":false}\n]", AppHost.luaPrints().toString());
	}
}
