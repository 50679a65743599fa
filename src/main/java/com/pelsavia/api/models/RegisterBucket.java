/*
 * Carries the phone, verify, country and UUID strings for registration, with the phone normalized
 * once at construction.
 */
package com.pelsavia.api.models;

public class RegisterBucket {
	private String mPhone;
	private String mVerify;
	private String mCountry;
	private String mUUID;

	public RegisterBucket(String phone, String verify,String country, String uuid) {

		mCountry=country;
		// Removes every "+" and space, so "+44 20" becomes "4420"; phone must be non-null, and
		// setPhone stores its value without this step.
		this.mPhone = phone.replace("+", "").replace(" ", "");
		this.mVerify = verify;
		mUUID = uuid;
			
	}

	public String getPhone() {
		return mPhone;
	}

	public void setPhone(String phone) {
		this.mPhone = phone;
	}

	public String getVerify() {
		return mVerify;
	}

	public void setVerify(String verify) {
		this.mVerify = verify;
	}

	public String getCountry() {
		return mCountry;
	}


	public String getUUID() {
		return mUUID;
	}

}
