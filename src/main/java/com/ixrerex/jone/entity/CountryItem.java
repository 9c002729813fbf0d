package com.ixrerex.jone.entity;

import com.ixrerex.jone.util.ContactItemInterface;

/**
 * Region list entry: countries sort by fullName (the name in pinyin), and the row shows the name
 * with its dialling code.
 */
public class CountryItem implements ContactItemInterface {
	private String countryName;
	private String fullName;
	private String countryNum;

	public CountryItem(String countryName, String fullName, String countryNum) {
		this.countryName = countryName;
		this.fullName = fullName;
		this.countryNum = countryNum;
	}

	public String getCountryName() {
		return countryName;
	}

	public String getFullName() {
		return fullName;
	}

	public String getCountryNum() {
		return countryNum;
	}

	@Override
	public String getItemForIndex() {
		return fullName.toUpperCase();
	}

	@Override
	public String getDisplayInfo() {
		return countryName + " +" + countryNum;
	}
}
