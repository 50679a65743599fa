// Stand-in for the Facebook SDK 3.x HttpMethod (Graph service is not rebuilt): only the members FacebookUtil uses.
package com.facebook;

public enum HttpMethod {
	GET,
	POST
}
