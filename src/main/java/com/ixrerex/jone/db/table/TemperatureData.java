package com.ixrerex.jone.db.table;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One hour of a baby's readings: rcordTime is the hour's start in epoch seconds, datas the JSON
 * array text of its 60 per-minute values. synCloud 0 is not yet uploaded, 1 is on the server.
 */
@DatabaseTable(tableName = "t_temperature_data")
public class TemperatureData {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(columnName = "c_babyid")
	private String babyId;
	@DatabaseField(columnName = "c_user_id")
	private String userId;
	@DatabaseField(columnName = "c_rcord_time")
	private int rcordTime;
	@DatabaseField(columnName = "c_datas", dataType = DataType.LONG_STRING)
	private String datas;
	@DatabaseField(columnName = "c_syn_cloud")
	private int synCloud;

	public String getBabyId() {
		return babyId;
	}

	public void setBabyId(String babyId) {
		this.babyId = babyId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getRcordTime() {
		return rcordTime;
	}

	public void setRcordTime(int rcordTime) {
		this.rcordTime = rcordTime;
	}

	public String getDatas() {
		return datas;
	}

	public void setDatas(String datas) {
		this.datas = datas;
	}

	public void setSynCloud(int synCloud) {
		this.synCloud = synCloud;
	}
}
