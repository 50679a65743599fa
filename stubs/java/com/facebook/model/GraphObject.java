// Stand-in for the Facebook SDK 3.x GraphObject (Graph service is not rebuilt): only the members FacebookUtil uses.
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {

	private final JSONObject mObject;

	public GraphObject(JSONObject object) {
		mObject = object;
	}

	public JSONObject getInnerJSONObject() {
		return mObject;
	}
}
