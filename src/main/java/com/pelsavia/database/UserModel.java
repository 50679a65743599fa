package com.pelsavia.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Columns take the field names. With no accessors, only ORMLite reads or writes these fields.
 */
@DatabaseTable(tableName = "User")

public class UserModel  {


 @DatabaseField(generatedId = true)
    private int id;

 @DatabaseField
    private boolean isGrid;

 @DatabaseField
    private String phoneNumber;

 @DatabaseField
    private int userID;


    public UserModel() {

    }


}
