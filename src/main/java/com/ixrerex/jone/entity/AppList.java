/*
 * Holds one installed application's ApplicationInfo together with a per-app notification flag, a
 * display name, a full name and the sort letters used to index it. Through ContactItemInterface,
 * getItemForIndex returns the sort letters and getDisplayInfo returns the app name, and both stay
 * null until their setters run.
 */
package com.ixrerex.jone.entity;

import android.content.pm.ApplicationInfo;

import com.ixrerex.jone.util.ContactItemInterface;

import java.io.Serializable;

public class AppList implements Serializable, ContactItemInterface {
	private static final long serialVersionUID = 1L;
	public static final String ALL_NOTIFICATION_STATUS = "all_notification_status";
	private ApplicationInfo applicationInfo;
	private boolean notification = false;
	private String sortLetters;
	private String appName;
	private String fullName;

	/**
	 * The notification argument becomes the notification flag; sortLetters, appName and fullName
	 * stay null.
	 */
	public AppList(ApplicationInfo applicationInfo, boolean notification) {
		super();
		this.applicationInfo = applicationInfo;
		this.notification = notification;
	}

	public ApplicationInfo getApplicationInfo() {
		return applicationInfo;
	}

	public void setApplicationInfo(ApplicationInfo applicationInfo) {
		this.applicationInfo = applicationInfo;
	}

	public boolean isNotification() {
		return notification;
	}

	public void setNotification(boolean notification) {
		this.notification = notification;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	/**
	 * Returns null until setSortLetters has been called, so the letters must be set before the
	 * item is grouped or indexed.
	 */
	@Override
	public String getItemForIndex() {
		return this.sortLetters;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	@Override
	public String getDisplayInfo() {

		return this.appName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

}
