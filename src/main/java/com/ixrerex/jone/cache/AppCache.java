package com.ixrerex.jone.cache;

/**
 * In-memory login state shared by the whole app: whether the user logged in, the account, the
 * server's user id and token (account and user id are the phone's Bluetooth address when login
 * was skipped), and the address of the connected thermometer.
 */
public class AppCache {
	private static AppCache instance = new AppCache();

	private boolean login;
	private String account;
	private String userid;
	private String token;
	private String tempDeviceAddress;

	private AppCache() {
	}

	public static AppCache getInstance() {
		return instance;
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTempDeviceAddress() {
		return tempDeviceAddress;
	}

	public void setTempDeviceAddress(String tempDeviceAddress) {
		this.tempDeviceAddress = tempDeviceAddress;
	}
}
