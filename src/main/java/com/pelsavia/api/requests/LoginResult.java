/*
 * The outcomes that the login and sign-in requests report to their listeners.
 */
package com.pelsavia.api.requests;

public enum LoginResult {
	BLOCKED, SIM_CHANGED, OK, DISABLED_SERVICE, FAILED
}
