/*
 * ORMLite row of table t_setting, one per account. The field initializers are the values a Setting
 * gets when it is created with new; ORMLite overwrites every column when it reads a stored row. No
 * getter for userId exists, so rows are told apart only through that column in queries.
 */
package com.ixrerex.jone.db.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Alarm and display settings of one account (kept in c_user_id). Temperatures are in °C, bell
 * time and bell interval in minutes. temperatureUnit true is Celsius. A new Setting holds the
 * defaults a new user gets.
 */
@DatabaseTable(tableName = "t_setting")
public class Setting {
	/**
	 * Set by the database when the row is inserted; there is no accessor for it in this class.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(columnName = "c_user_id")
	private String userId;
	/**
	 * On by default, together with vibrate, cellular data and the Celsius unit below.
	 */
	@DatabaseField(columnName = "c_alarm")
	private boolean alarm = true;
	@DatabaseField(columnName = "c_vibrate")
	private boolean vibrate = true;
	@DatabaseField(columnName = "c_min_temperature")
	private float minTemperature = 0.0f;
	/**
	 * Stored in °C whatever temperatureUnit says. To show it in Fahrenheit,
	 * Utils.centigradeToFahrenheit turns the default 38.0 into 100.4.
	 */
	@DatabaseField(columnName = "c_max_temperature")
	private float maxTemperature = 38.0f;
	/**
	 * The defaults are 1 minute for bellTime and 5 minutes for bellInterval.
	 */
	@DatabaseField(columnName = "c_bell_time")
	private int bellTime = 1;
	@DatabaseField(columnName = "c_bell_interval")
	private int bellInterval = 5;
	/**
	 * true is Celsius; false asks the display to convert, while stored temperatures stay in °C.
	 */
	@DatabaseField(columnName = "c_temperature_unit")
	private boolean temperatureUnit = true;
	@DatabaseField(columnName = "c_cellular_data")
	private boolean cellularData = true;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isAlarm() {
		return alarm;
	}

	public void setAlarm(boolean alarm) {
		this.alarm = alarm;
	}

	public boolean isVibrate() {
		return vibrate;
	}

	public void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}

	public float getMinTemperature() {
		return minTemperature;
	}

	public void setMinTemperature(float minTemperature) {
		this.minTemperature = minTemperature;
	}

	public float getMaxTemperature() {
		return maxTemperature;
	}

	public void setMaxTemperature(float maxTemperature) {
		this.maxTemperature = maxTemperature;
	}

	public int getBellTime() {
		return bellTime;
	}

	public void setBellTime(int bellTime) {
		this.bellTime = bellTime;
	}

	public int getBellInterval() {
		return bellInterval;
	}

	public void setBellInterval(int bellInterval) {
		this.bellInterval = bellInterval;
	}

	public boolean isTemperatureUnit() {
		return temperatureUnit;
	}

	public void setTemperatureUnit(boolean temperatureUnit) {
		this.temperatureUnit = temperatureUnit;
	}

	public boolean isCellularData() {
		return cellularData;
	}

	public void setCellularData(boolean cellularData) {
		this.cellularData = cellularData;
	}
}
