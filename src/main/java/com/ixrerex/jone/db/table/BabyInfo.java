/*
 * Maps one row of table t_baby_info through ORMLite annotations, where each annotated field is a
 * column. The database assigns id on insert, and each row read back is built with the no-argument
 * constructor and then filled field by field. The full constructor sets every column except id and
 * remark, so a baby built that way keeps an empty remark until setRemark is called.
 */
package com.ixrerex.jone.db.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A baby of a user. birthday is in epoch seconds, weight in kg, height in cm; gender 0 is a girl.
 * face is the photo's file name without ".jpg". synCloud: 0 local only, 1 on the server, 2 on the
 * server with its photo. monitor marks the baby being measured.
 */
@DatabaseTable(tableName = "t_baby_info")
public class BabyInfo {
	/**
	 * Filled in by the database when the row is inserted; it is 0 on an object not yet stored, and
	 * there is no setter, so code never changes it.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * A string id kept apart from the generated local id, so the same baby can be matched by
	 * babyId whatever row number it got on this phone.
	 */
	@DatabaseField(columnName = "c_babyid")
	private String babyId;
	@DatabaseField(columnName = "c_user_id")
	private String userId;
	@DatabaseField(columnName = "c_nickname")
	private String nickname;
	@DatabaseField(columnName = "c_face")
	private String face;
	@DatabaseField(columnName = "c_birthday")
	private int birthday;
	@DatabaseField(columnName = "c_weight")
	private int weight;
	@DatabaseField(columnName = "c_height")
	private int height;
	@DatabaseField(columnName = "c_gender")
	private int gender;
	@DatabaseField(columnName = "c_syn_cloud")
	private int synCloud;
	@DatabaseField(columnName = "c_monitor")
	private boolean monitor;
	// sent as it is by MyHttp.addBaby/editBaby, so never null
	@DatabaseField(columnName = "c_remark")
	private String remark = "";

	/**
	 * ORMLite needs this constructor to create each object before it sets the fields of a row it
	 * reads.
	 */
	public BabyInfo() {
	}

	/**
	 * Leaves id at 0 for the database to assign and remark at the empty string from its
	 * initializer.
	 */
	public BabyInfo(String babyId, String userId, String nickname, String face, int birthday, int weight,
			int height, int gender, int synCloud, boolean monitor) {
		this.babyId = babyId;
		this.userId = userId;
		this.nickname = nickname;
		this.face = face;
		this.birthday = birthday;
		this.weight = weight;
		this.height = height;
		this.gender = gender;
		this.synCloud = synCloud;
		this.monitor = monitor;
	}

	public int getId() {
		return id;
	}

	public String getBabyId() {
		return babyId;
	}

	public void setBabyId(String babyId) {
		this.babyId = babyId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public int getBirthday() {
		return birthday;
	}

	public void setBirthday(int birthday) {
		this.birthday = birthday;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getSynCloud() {
		return synCloud;
	}

	public void setSynCloud(int synCloud) {
		this.synCloud = synCloud;
	}

	public boolean isMonitor() {
		return monitor;
	}

	public void setMonitor(boolean monitor) {
		this.monitor = monitor;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
