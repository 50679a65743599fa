// Stand-in for the Facebook SDK 3.x Response (Graph service is not rebuilt): only the members FacebookUtil uses.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

	private final GraphObject mGraphObject;

	Response(GraphObject graphObject) {
		mGraphObject = graphObject;
	}

	/** Null when the request failed. */
	public GraphObject getGraphObject() {
		return mGraphObject;
	}
}
