/*
 * ORMLite row of table t_relatives_info. It implements Serializable so an instance can be passed
 * or stored whole through Java serialization.
 */
package com.ixrerex.jone.db.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A relative who gets the alarm SMS. peopleId is the server's id of the binding.
 */
@DatabaseTable(tableName = "t_relatives_info")
public class RelativesInfo implements Serializable {
	/**
	 * Fixed version number for Java serialization; changing it makes forms serialized earlier
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Local id set by the database on insert, separate from the server's peopleId.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(columnName = "c_user_id")
	private String userId;
	@DatabaseField(columnName = "c_people_id")
	private String peopleId;
	@DatabaseField(columnName = "c_nickname")
	private String nickname;
	@DatabaseField(columnName = "c_mobile")
	private String mobile;

	public int getId() {
		return id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPeopleId() {
		return peopleId;
	}

	public void setPeopleId(String peopleId) {
		this.peopleId = peopleId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
