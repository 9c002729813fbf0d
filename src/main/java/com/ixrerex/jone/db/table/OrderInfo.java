/*
 * Maps one order row of table t_order_info through ORMLite. Every column except the generated id
 * is a String holding the server's text as received, so price, state and the times are never
 * parsed or checked here. Setters fill a row from the server's list, and only the id, name, price,
 * state and create time have getters.
 */
package com.ixrerex.jone.db.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An SMS package order as the server lists it; every value is kept as the server's text.
 */
@DatabaseTable(tableName = "t_order_info")
public class OrderInfo {
	/**
	 * Local row id set by the database on insert and 0 before that; it is separate from orderCode.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * The account that owns the order, so orders of several users can share the table.
	 */
	@DatabaseField(columnName = "c_user_id")
	private String userId;
	@DatabaseField(columnName = "c_order_code")
	private String orderCode;
	@DatabaseField(columnName = "c_name")
	private String name;
	/**
	 * Kept as text, so sorting or comparing prices compares characters, not amounts: "10" sorts
	 * before "9".
	 */
	@DatabaseField(columnName = "c_price")
	private String price;
	@DatabaseField(columnName = "c_state")
	private String state;
	@DatabaseField(columnName = "c_time")
	private String time;
	@DatabaseField(columnName = "c_remark")
	private String remark;
	/**
	 * Also text: comparing two create times follows string order, not the order of the times.
	 */
	@DatabaseField(columnName = "c_create_time")
	private String createTime;
	@DatabaseField(columnName = "c_create_user")
	private String createUser;
	@DatabaseField(columnName = "c_last_update_time")
	private String lastUpdateTime;
	@DatabaseField(columnName = "c_last_update_user")
	private String lastUpdateUser;

	public int getId() {
		return id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public void setLastUpdateUser(String lastUpdateUser) {
		this.lastUpdateUser = lastUpdateUser;
	}
}
