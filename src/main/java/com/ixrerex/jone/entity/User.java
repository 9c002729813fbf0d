/*
 * Maps an ORMLite table named jl_user. Its id is a generated key, and all nine string columns are
 * declared non-null, so a row with any of them null is rejected on insert. The implicit
 * no-argument constructor is what ORMLite uses to build instances when reading rows.
 */
package com.ixrerex.jone.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "jl_user")
public class User implements Serializable {
	private static final long serialVersionUID = -6792214223449278271L;
	/**
	 * With generatedId the database assigns the id on insert, so an unsaved object still holds 0.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(canBeNull = false, columnName = "type")
	private String type;
	@DatabaseField(canBeNull = false, columnName = "mobile")
	private String mobile;
	@DatabaseField(canBeNull = false, columnName = "email")
	private String email;
	@DatabaseField(canBeNull = false, columnName = "password")
	private String password;
	@DatabaseField(canBeNull = false, columnName = "remark")
	private String remark;
	@DatabaseField(canBeNull = false, columnName = "create_time")
	private String createTime;
	@DatabaseField(canBeNull = false, columnName = "last_update_time")
	private String lastUpdateTime;
	@DatabaseField(canBeNull = false, columnName = "create_user")
	private String createUser;
	@DatabaseField(canBeNull = false, columnName = "last_update_user")
	private String lastUpdateUser;

}
