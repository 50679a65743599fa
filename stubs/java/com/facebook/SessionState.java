// Stand-in for the Facebook SDK 3.x SessionState (sign-in service is not rebuilt): only the members the app calls.
package com.facebook;

public enum SessionState {
	CREATED,
	OPENED;

	public boolean isOpened() {
		return this == OPENED;
	}
}
