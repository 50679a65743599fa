/*
 * Maps one row of the group_contacts table through ORMLite, linking a user's two phone numbers,
 * name and user id to a group id, along with an admin flag. Column names come from the field names
 * because no columnName is given.
 */
package com.pelsavia.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "group_contacts")
public class GroupContactsDB implements Serializable{

	/**
	 * ORMLite assigns this on insert; it stays 0 on objects built with the six-argument
	 * constructor until then.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String phoneNumber;

	@DatabaseField
	private String phoneNumberLocal;

	@DatabaseField
	private String userName;

	@DatabaseField
	private int userID;

	@DatabaseField
	private int groupID;

	@DatabaseField
	private boolean isAdmin;
	
	/**
	 * No-arg constructor that ORMLite needs to build instances when it reads rows.
	 */
	public GroupContactsDB() {

	}

	public GroupContactsDB(String phoneNumber, String phoneNumberLocal, String userName, int userID, int groupID, boolean isAdmin){
		this.phoneNumber = phoneNumber;
		this.phoneNumberLocal = phoneNumberLocal;
		this.userName = userName;
		this.userID = userID;
		this.groupID = groupID;
		this.isAdmin = isAdmin;
	}
	
	/**
	 * @return the phoneNumber
	 */
	public String getPhoneNumber() {
		return phoneNumber;
	}
	
	/**
	 * @return the phoneNumberLocal
	 */
	public String getPhoneNumberLocal() {
		return phoneNumberLocal;
	}
	
	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}
	
	/**
	 * @return the userID
	 */
	public int getUserID() {
		return userID;
	}
	
	/**
	 * @return the groupID
	 */
	public int getGroupID() {
		return groupID;
	}
	
	/**
	 * @return the isAdmin
	 */
	public boolean getIsAdmin(){
		return isAdmin;
	}
	
	
}
