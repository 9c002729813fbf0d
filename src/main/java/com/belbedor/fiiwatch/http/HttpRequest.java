/*
 * Declares a firmware version query and a file download, with their default URLs and the download
 * result codes.
 */
package com.belbedor.fiiwatch.http;

import android.content.Context;

public  interface     HttpRequest  {
	public  final  String   CHECK_FIRMWARE_VERSION_URL = "http://api.vendor.example:8080/service_serviceAction.do?serviceName=appVersionService&method=getAppVersion&parameters={%22id%22:%2288%22}";
	public  final  String   DOWN_FIRMWARE_URL  ="http://update.vendor.example/device/j1.hex";

	/**
	 * Passed as the Object given to onResponse when a download ends.
	 */
	public  final  Integer  EVENT_DOWN_FILE_SUCCESS= -1049;
	public  final  Integer  EVENT_DOWN_FILE_ERROR = -1050;
	
	public void getFirmwareVersion(Context context,String url,HttpReqCallback  callback);
	public void downFile(String fileName,String url,HttpReqCallback callback);
}
