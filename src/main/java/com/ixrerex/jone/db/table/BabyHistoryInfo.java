/*
 * Maps one hand-added history record to table t_baby_history_info through ORMLite annotations;
 * AddRecordActivity fills it and HistoryActivity reads it back by user, baby and time.
 */
package com.ixrerex.jone.db.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A record added by hand to a baby's history: temperature in °C, medication and physical cooling
 * as text, timeMillis the time of the record in epoch milliseconds.
 */
@DatabaseTable(tableName = "t_baby_history_info")
public class BabyHistoryInfo {
	/**
	 * Assigned by the database on insert; a new object holds 0 until then.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * c_user_id is the key name the query maps use.
	 */
	@DatabaseField(columnName = "c_user_id")
	private String userId;
	/**
	 * Empty when the record was added with no monitored baby.
	 */
	@DatabaseField(columnName = "c_babyid")
	private String babyId;
	@DatabaseField(columnName = "c_temperature")
	private float temperature;
	@DatabaseField(columnName = "c_medication")
	private String medication;
	@DatabaseField(columnName = "c_cooling")
	private String cooling;
	/**
	 * Column name used by HistoryActivity's range query; renaming it breaks the day lists.
	 */
	@DatabaseField(columnName = "time_millis")
	private long timeMillis;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setBabyId(String babyId) {
		this.babyId = babyId;
	}

	public float getTemperature() {
		return temperature;
	}

	public void setTemperature(float temperature) {
		this.temperature = temperature;
	}

	public String getMedication() {
		return medication;
	}

	public void setMedication(String medication) {
		this.medication = medication;
	}

	public String getCooling() {
		return cooling;
	}

	public void setCooling(String cooling) {
		this.cooling = cooling;
	}

	public long getTimeMillis() {
		return timeMillis;
	}

	public void setTimeMillis(long timeMillis) {
		this.timeMillis = timeMillis;
	}
}
