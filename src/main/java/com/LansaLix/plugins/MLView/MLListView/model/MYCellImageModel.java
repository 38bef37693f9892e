/*
 * Copies an image cell's position, size, id and scale type out of a JSON object into public
 * fields.
 */
package com.LansaLix.plugins.MLView.MLListView.model;

import com.LansaLix.utils.MLLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MYCellImageModel {
	public int x;
	public int y;
	public int width;
	public int height;
	public String id;
	public int scaleType;
	public String xtype;

	public MYCellImageModel(JSONObject json) {
		// getInt and getString throw on a missing or mistyped key, so every field after the
		// failing one keeps its default of 0 or null.
		try {
			this.x = json.getInt("x");
			this.y = json.getInt("y");
			this.width = json.getInt("width");
			this.height = json.getInt("height");
			this.id = json.getString("id");
			this.scaleType=json.getInt("scaleType");
		} catch (JSONException e) {
			e.printStackTrace();
			MLLog.i("CellImageModel JSONException");
		}
	}
}
