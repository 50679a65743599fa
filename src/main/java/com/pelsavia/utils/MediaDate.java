package com.pelsavia.utils;

/**
 * The month in which a run of my media begins: position is the index of its first item in
 * MyMediaContentList.mMediaList. Year and month are 0 when the date could not be read.
 */
public class MediaDate {

	private int mYear;
	private int mMonth;
	private int mPosition;

	/**
	 * month is 1..12.
	 */
	public MediaDate(int year, int month, int position) {
		mYear = year;
		mMonth = month;
		mPosition = position;
	}

	public int getYear() {
		return mYear;
	}

	public int getMonth() {
		return mMonth;
	}

	public int getPosition() {
		return mPosition;
	}
}
