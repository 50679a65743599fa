/*
 * Maps one row of the favorite_contacts table through ORMLite annotations. It holds a generated
 * id, a phone number and a name, plus a favorite flag that lives only in memory.
 */
package com.pelsavia.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "favorite_contacts")
public class Contact {

	@DatabaseField(columnName = "id", generatedId = true)
	private int mID;

	@DatabaseField(columnName = "phone_number")
	private String mPhoneNumber;

	@DatabaseField(columnName = "name")
	private String mName;

	/**
	 * Has no DatabaseField annotation, so it is not written to the table, and a Contact read back
	 * from the database leaves it at the default false.
	 */
	private boolean mFavorite;

	public Contact()
	{
		
	}
	
	public Contact(String phoneNumber, String name, boolean favorite)
	{
		this.mPhoneNumber = phoneNumber;
		this.mName = name;
		this.mFavorite = favorite;
	}
	
	/**
	 * @return the iD
	 */
	public int getID() {
		return mID;
	}

	/**
	 * @return the phoneNumber
	 */
	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return mName;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.mName = name;
	}

	/**
	 * @return the favorite
	 */
	public boolean isFavorite() {
		return mFavorite;
	}

}
