/*
 * Two callbacks: one with no data after the first step, one carrying the verification reply as
 * JSON.
 */
package com.pelsavia.app.register;

import org.json.JSONObject;

public interface OnRegisterChange
{
	public abstract void firstVerify();
	public abstract void verify(JSONObject json);
}
