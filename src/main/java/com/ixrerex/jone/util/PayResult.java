package com.ixrerex.jone.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The result string of the Alipay PayTask, "resultStatus={9000};memo={...};result={...}": a value
 * may hold ';' and braces, so each runs to the '}' before the next ";key={" or the end.
 */
public class PayResult {
	private static final Pattern FIELD = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		Matcher m = FIELD.matcher(rawResult);
		while (m.find()) {
			if (m.group(1).equals("resultStatus")) {
				resultStatus = m.group(2);
			} else if (m.group(1).equals("result")) {
				result = m.group(2);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
