/*
 * Builds MYCellImageModel from two JSON objects through Lua and prints its six fields. The full
 * object fills every field. In the second, height is missing, so height and the fields after it
 * keep 0 or nil even though id and scaleType are present. Exactly one "CellImageModel
 * JSONException" must be logged.
 */
package com.LansaLix.plugins.MLView.MLListView.model;

import static org.junit.Assert.assertEquals;

import com.LansaLix.AppHost;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MYCellImageModelTest {

	@Test
	public void aCellTakesItsFieldsUntilTheFirstMissingKey() throws Exception {
		AppHost.start("for _, s in ipairs({'{\"x\":1,\"y\":2,\"width\":30,\"height\":40,\"id\":\"img\",\"scaleType\":3}',\n"
				+ " '{\"x\":1,\"y\":2,\"width\":30,\"id\":\"img\",\"scaleType\":3}'}) do\n"
				+ " local m = luajava.new(MYCellImageModel, luajava.newInstance('org.json.JSONObject', s))\n"
				+ " print(m.x, m.y, m.width, m.height, m.id, m.scaleType)\n"
				+ "end\n");
		List<String> prints = AppHost.luaPrints();
		// x, y and width are read from the second object and parsing stops at the missing height,
		// so id stays nil and scaleType 0.
		assertEquals(Arrays.asList("1  2  30  40  img  3\n", "1  2  30  0  nil  0\n"),
				prints.subList(prints.size() - 2, prints.size()));
		assertEquals(1, ShadowLog.getLogsForTag("MLink").stream()
				.filter(l -> l.msg.equals("CellImageModel JSONException")).count());
	}
}
