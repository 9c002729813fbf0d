package com.ixrerex.jone.db.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An account that logged in on this phone, with its password for auto-login. lastLogin is in
 * epoch seconds; the newest row is the one offered at start.
 */
@DatabaseTable(tableName = "t_login_info")
public class LoginInfo {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(columnName = "c_account")
	private String account;
	@DatabaseField(columnName = "c_password")
	private String password;
	@DatabaseField(columnName = "c_auto_login")
	private boolean autoLogin;
	@DatabaseField(columnName = "c_last_login")
	private int lastLogin;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public void setLastLogin(int lastLogin) {
		this.lastLogin = lastLogin;
	}
}
